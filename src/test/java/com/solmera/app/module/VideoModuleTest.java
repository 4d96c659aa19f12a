/*
 * Drives VideoModule's playeVideo through the page's bridge and follows the intent it starts into
 * the player screen. The test starts a page the way FirstActivity does and calls the module with a
 * video address and a title. It then builds WeexVideoActivity from the intent that was started.
 * Finally it checks that the title view and the video view's URI carry the values that were passed
 * in.
 */
package com.solmera.app.module;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.quarador.longriseweexlibrary.R;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class VideoModuleTest {

    @Test
    public void playeVideoOpensThePlayerOnTheVideo() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        String video = "http://127.0.0.1:18090/files/case/scene.mp4";

        call(page.mWXSDKInstance, "VideoModule", "playeVideo", video, "现场视频");

        // Takes the next intent the page started. Resolving its component through the package
        // manager checks that it reaches the player screen and no other activity.
        Intent started = TestSupport.nextStarted(page);
        assertEquals(WeexVideoActivity.class.getName(), started.resolveActivity(page.getPackageManager()).getClassName());
        // The player is set up from that same intent, so the title and the address can only come
        // from the extras the module put on it.
        WeexVideoActivity player = Robolectric.buildActivity(WeexVideoActivity.class, started).setup().get();
        assertEquals("现场视频", ((TextView) player.findViewById(R.id.weex_video_title)).getText().toString());
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.weex_video_view)).getVideoURIString());
    }
}

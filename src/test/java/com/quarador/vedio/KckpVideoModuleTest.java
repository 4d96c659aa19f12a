/*
 * Exercises the video module from a Weex page. startRecorder makes JS request the recorder, grants
 * microphone and camera, and returns the start-for-result intent from which each test builds
 * MyVideoActivity. Holding shoot_button is simulated by a DOWN and an UP touch, separated by
 * advancing the main looper's clock with idleFor, so the hold length is set by the idle time. A
 * four-second hold comes back to JS through the global event and getVideoInfo, while a two-second
 * hold is deleted and closes the recorder without a result. getVideoInfo is also checked on a path
 * the metadata retriever refuses.
 */
package com.quarador.vedio;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quarador.kckpvedio.R;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;
import com.solmera.app.WeexValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpVideoModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpVideoModuleTest {
    /**
     * Reassigned before every test by start, so no test sees the permission requests or started
     * activities of another.
     */
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVideoHeldLongerThanThreeSecondsReachesJsWithItsCoverInfo() {
        Answers back = new Answers();
        // Registered before the recorder is requested, so the result forwarded at receiveResult
        // later reaches back.
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "quaradorWeexToActivityBack", back);
        ShadowActivity.IntentForResult started = startRecorder();

        MyVideoActivity recorder = Robolectric.buildActivity(MyVideoActivity.class, started.intent).setup().get();
        View shoot = recorder.findViewById(R.id.shoot_button);
        touch(shoot, MotionEvent.ACTION_DOWN);
        // Advancing the paused main looper by four seconds between DOWN and UP lets the recorder's
        // timed steps run as if the button were held that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(shoot, MotionEvent.ACTION_UP);
        // The screen shows "视频拍摄成功" for two seconds before it hands back the take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The three seconds idled after UP exceed the two-second success notice, so the recorder
        // has already set its result and finished by this point.
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("videoPath");
        // The returned videoPath must name a file that exists, not just a string.
        assertTrue(new File(path).exists());
        // Forwarding the recorder's result to the page produces the global event map with code and
        // data.videoPath.
        shadowOf(page).receiveResult(started.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Map<String, Object> result = (Map<String, Object>) back.last();
        assertEquals(WeexValue.SUCCESS_CODE, result.get("code"));
        assertEquals(path, ((Map<String, Object>) result.get("data")).get("videoPath"));

        // The device's decoder gives the video's cover frame.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Answers info = new Answers();
        call(page.mWXSDKInstance, "KckpVideoModule", "getVideoInfo", path, info);
        // The shadow retriever hands back the 64x48 ARGB_8888 bitmap added for this path, so the
        // answer's keys, checked as spelled, carry those sizes as strings.
        Map<String, String> cover = (Map<String, String>) info.last();
        assertEquals("64", cover.get("imagewide"));
        assertEquals("48", cover.get("imageheigth"));
        // imagebig is expected to be width times height times four bytes per ARGB_8888 pixel: 64 *
        // 48 * 4 = 12288, given as "12288".
        assertEquals(String.valueOf(64 * 48 * 4), cover.get("imagebig"));
        // Only the presence of a cover image path is checked, not where the cover is written.
        assertNotNull(cover.get("videopicurl"));
    }

    @Test
    public void aTakeOfThreeSecondsOrLessIsDeletedAndTheRecorderCloses() {
        ShadowActivity.IntentForResult started = startRecorder();
        MyVideoActivity recorder = Robolectric.buildActivity(MyVideoActivity.class, started.intent).setup().get();
        View shoot = recorder.findViewById(R.id.shoot_button);

        touch(shoot, MotionEvent.ACTION_DOWN);
        // A two-second hold stays at or under the three-second minimum the test name states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The take's file is fetched while recording, before UP, so the test keeps a reference to
        // the file that the short take then removes.
        File take = ((MovieRecorderView) recorder.findViewById(R.id.movieRecorderView)).getmVecordFile();
        touch(shoot, MotionEvent.ACTION_UP);

        assertTrue(recorder.isFinishing());
        assertFalse(take.exists());
        // A short take closes the recorder with no result intent, so JS gets nothing back from it.
        assertNull(shadowOf(recorder).getResultIntent());
        assertEquals("视频录制时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoOfAVideoThatIsGoneReachesJsEmpty() {
        // The file is never created, so the path only names where a video would be.
        String gone = new File(page.getFilesDir(), "gone.mp4").getPath();
        // The device's decoder refuses a file that is not there.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException());
        Answers info = new Answers();
        call(page.mWXSDKInstance, "KckpVideoModule", "getVideoInfo", gone, info);
        // A refused file yields an empty map, not null, so JS still receives an object.
        assertEquals(Collections.emptyMap(), info.last());
    }

    /** JS asks for the recorder; the user allows the microphone and the camera. */
    private ShadowActivity.IntentForResult startRecorder() {
        call(page.mWXSDKInstance, "KckpVideoModule", "startVideoRecord");
        // The request must name exactly RECORD_AUDIO and then CAMERA, in that order, because
        // assertArrayEquals compares position by position.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Granting both permissions is what lets the module go on to start the recorder;
        // nextStartedForResult reads that start.
        TestSupport.answerPermissions(page, true);
        ShadowActivity.IntentForResult started = TestSupport.nextStartedForResult(page);
        assertEquals(MyVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The recorder is started with request code 2048, the same code the signature module uses.
        assertEquals(2048, started.requestCode);
        return started;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Each call is a separate one-event gesture step, so downTime equals eventTime, at (10,10)
        // inside the button.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}

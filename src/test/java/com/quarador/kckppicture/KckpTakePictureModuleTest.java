/*
 * Checks KckpTakePictureModule end to end through a Weex page. takePicture asks for the storage
 * and camera permissions, then starts the camera screen for a result, passing the title and the
 * background image. The shot path that screen returns is sent to JS as a global event.
 * getPictureInfo and getPictureByte are then called on the saved file, so the test writes a real
 * JPEG for them to read.
 */
package com.quarador.kckppicture;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;
import com.solmera.app.WeexValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpTakePictureModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpTakePictureModuleTest {
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        // Each test gets a new page, so the module starts without a pending request.
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPictureFromTheCameraScreenReachesJsWithItsInfoAndBytes() throws Exception {
        Answers back = new Answers();
        // The picture result arrives as a global event rather than as a callback of takePicture,
        // so the listener is registered first.
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "quaradorWeexToActivityBack", back);

        call(page.mWXSDKInstance, "KckpTakePictureModule", "takePicture", "车辆正面", "http://127.0.0.1:18090/files/frame.png");
        // Both permissions are asked for in one request, storage first.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        TestSupport.answerPermissions(page, true);
        ShadowActivity.IntentForResult camera = TestSupport.nextStartedForResult(page);
        assertEquals(HeNanSurfaceViewCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(2048, camera.requestCode);
        assertEquals("车辆正面", camera.intent.getStringExtra("title"));
        assertEquals("http://127.0.0.1:18090/files/frame.png", camera.intent.getStringExtra("backgroundImage"));

        // The camera screen saves the shot and hands back its path.
        File shot = new File(PictureFileUtils.getDir("KCKP", page), "shot.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The camera screen's answer carries the shot's path in the extra named image.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("image", shot.getPath()));
        Map<String, Object> result = (Map<String, Object>) back.last();
        // The event holds a success code and a data map with the same path.
        assertEquals(WeexValue.SUCCESS_CODE, result.get("code"));
        assertEquals(Collections.singletonMap("image", shot.getPath()), result.get("data"));

        Answers info = new Answers();
        call(page.mWXSDKInstance, "KckpTakePictureModule", "getPictureInfo", shot.getPath(), info);
        Map<String, String> picture = (Map<String, String>) info.last();
        assertEquals("64", picture.get("imagewide"));
        assertEquals("48", picture.get("imageheigth"));
        // imagebig is expected to be width times height times 4, that is 64 x 48 x 4 = 12288, a
        // figure from the pixel count rather than from the JPEG file length.
        assertEquals(String.valueOf(64 * 48 * 4), picture.get("imagebig"));

        Answers bytes = new Answers();
        call(page.mWXSDKInstance, "KckpTakePictureModule", "getPictureByte", shot.getPath(), bytes);
        // Only the presence of an answer is checked, not the content of the bytes.
        assertNotNull(bytes.last());
    }
}

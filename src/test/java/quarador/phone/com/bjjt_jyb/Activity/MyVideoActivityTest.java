/*
 * Drives MyVideoActivity's shoot button under Robolectric, with one back camera registered before
 * the activity is built. holdFor presses the button, lets a number of seconds of main-looper time
 * pass, checks that the recorder view has a file on disk, then releases and runs what the release
 * posts. The two tests compare what the release does: a three-second hold ends with the file
 * deleted and a cancelled result, and a five-second hold keeps the file and returns its path as
 * the "file" extra.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

import com.quarador.vedio.MovieRecorderView;

import quarador.phone.com.bjjt_jyb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video recorder as AccidentLoadingPictureView starts it (request 1110). */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private MyVideoActivity activity;
    private View shoot;

    @Before
    public void setUp() {
        // Camera 0 is registered as back-facing at 90 degrees before the activity is built, so it
        // is present when setup() runs the activity's lifecycle.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoActivity.class);
        activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
        shoot = activity.findViewById(R.id.shoot_button);
    }

    private void press(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (10,10) with no meta state; the event goes
        // straight to the button's dispatchTouchEvent.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        shoot.dispatchTouchEvent(event);
        event.recycle();
    }

    private File holdFor(int seconds) {
        press(MotionEvent.ACTION_DOWN);
        // Advances the paused main looper's clock by the hold's length, running each delayed task
        // that comes due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The file is taken while the button is still held, so the test sees it before the release
        // decides what happens to it.
        File take = ((MovieRecorderView) activity.findViewById(R.id.movieRecorderView)).getmVecordFile();
        assertNotNull(take);
        assertTrue(take.exists());
        press(MotionEvent.ACTION_UP);
        // Runs the tasks the release posted, such as finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return take;
    }

    @Test
    public void takeOfThreeSecondsOrLessIsDeleted() {
        File take = holdFor(3);

        assertFalse(take.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void longerTakeComesBackAsFile() {
        File take = holdFor(5);
        // The result is checked only after two more seconds of looper time have passed since the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(take.toString(), shadowOf(activity).getResultIntent().getStringExtra("file"));
        assertTrue(take.exists());
    }
}

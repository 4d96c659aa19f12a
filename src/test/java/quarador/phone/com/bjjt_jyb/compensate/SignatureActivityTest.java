/*
 * Drives SignatureActivity directly, as an activity started for a result, with native graphics so
 * the drawn bitmap is real. start builds and sets up the activity and clicks signature_rl; touch
 * dispatches single-pointer motion events onto the pad. An empty pad must leave the activity open
 * with no OK result, while a drawn stroke must finish it with OK and the path of a saved JPEG of
 * 160 by 90.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import quarador.phone.com.bjjt_jyb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signature pad as CreateAgreementView starts it for a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

    /**
     * Runs the full lifecycle with an explicit intent, then clicks signature_rl before either test
     * uses the pad.
     */
    private SignatureActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class);
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        activity.findViewById(R.id.signature_rl).performClick();
        return activity;
    }

    /**
     * Stamps down time and event time with the current uptime, dispatches the event and recycles
     * it, since obtained events come from a shared pool.
     */
    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void emptyPadIsRefused() {
        SignatureActivity activity = start();

        activity.findViewById(R.id.signature_btn2).performClick();

        assertFalse(activity.isFinishing());
        // No result was set, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void drawnSignatureComesBackAsSavedFile() throws Exception {
        SignatureActivity activity = start();
        // The drawing view is the first child of the signatureview frame.
        View pad = ((FrameLayout) activity.findViewById(R.id.signatureview)).getChildAt(0);
        // A pad laid out larger than its cache grows the cache before the strokes.
        pad.layout(0, 0, 2000, 1200);
        // One stroke: down, two moves, and up where the last move ended.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 60);
        touch(pad, MotionEvent.ACTION_MOVE, 140, 40);
        touch(pad, MotionEvent.ACTION_UP, 140, 40);

        activity.findViewById(R.id.signature_btn2).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the file path in the bitmap extra.
        String path = shadow.getResultIntent().getStringExtra("bitmap");
        assertNotNull(path);
        File file = new File(path);
        assertTrue(file.length() > 0);
        // The 16:9 pad is scaled down to the 160 x 90 of a captured signature.
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, saved.getWidth());
        assertEquals(90, saved.getHeight());
        // The grown part of the pad is white too.
        assertTrue(Color.green(saved.getPixel(159, 89)) > 240);
    }
}

/*
 * Checks that the camera screen, opened with the extras a slot photo uses, returns the path of a
 * saved, decodable JPEG after the shutter is tapped. JpegCamera replaces Robolectric's camera
 * shadow. With it, taking a picture stops the preview and delivers a real JPEG later on the main
 * looper, and autofocus fails without a running preview. The camera() helper builds the activity
 * and fires the preview surface's surfaceCreated callbacks by hand. Each test then idles the main
 * looper so the posted picture callback runs.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import quarador.phone.com.bjjt_jyb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo camera as AccidentLoadingPictureView starts it for a slot photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeNanSurfaceViewCameraActivityTest.JpegCamera.class)
public class HeNanSurfaceViewCameraActivityTest {

    /**
     * A camera as a device runs it: the shutter stops the preview and delivers a real JPEG frame
     * later, on the main looper; focusing needs a running preview.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera object this shadow belongs to. It is passed to the JPEG callback as its
         * camera argument, as a device would pass it.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Stopping the preview first means any autofocus between the shutter and the delivery
            // of the picture throws, which is the case the second test puts the activity in.
            stopPreview();
            // A 640 by 480 gray frame compressed as JPEG at quality 90 gives bytes that
            // BitmapFactory can decode after the activity saves them.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Posting the callback instead of calling it delays delivery until the test idles the
            // main looper, so the activity sees the picture only after takePicture has returned.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Focusing while the preview is stopped throws here instead of reaching the base
            // shadow's autofocus.
            if (!isPreviewing()) {
                throw new RuntimeException("autoFocus failed");
            }
            super.autoFocus(callback);
        }
    }

    @Test
    public void shutterReturnsTheSavedPicturePath() {
        HeNanSurfaceViewCameraActivity activity = camera();

        activity.findViewById(R.id.iv_photo).performClick();
        // Idling runs the posted JPEG callback. After that, the activity must have finished with
        // RESULT_OK and an image extra naming a file that decodes.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("image");
        assertNotNull(path);
        assertTrue(new File(path).isFile());
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void aTapOnThePreviewWhileThePictureIsTakenLeavesTheShotToFinish() {
        HeNanSurfaceViewCameraActivity activity = camera();

        activity.findViewById(R.id.iv_photo).performClick();
        // The touch on the preview lands after the shutter has stopped the preview, so any
        // autofocus it triggers would throw. The shot must still end with RESULT_OK.
        activity.findViewById(R.id.fl_sv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The camera screen for a slot photo, its preview surface made. */
    private static HeNanSurfaceViewCameraActivity camera() {
        // The extras are those a slot photo request carries: a title, a bottom hint and a
        // background image resource.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeNanSurfaceViewCameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "车头前方照片");
        bundle.putString("titleBottom", "(请确保道路标线在拍摄画面中。)");
        bundle.putInt("backGroundResourceId", R.mipmap.car_4);
        intent.putExtras(bundle);
        HeNanSurfaceViewCameraActivity activity =
                Robolectric.buildActivity(HeNanSurfaceViewCameraActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.sv_camera);
        // Robolectric's fake holder keeps the callbacks the activity registered. Calling
        // surfaceCreated on each lets the activity open its preview on the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }
}

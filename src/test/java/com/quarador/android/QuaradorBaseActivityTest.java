/*
 * Checks with Robolectric that a permission refused in the system dialog, then granted from the
 * settings screen, still reaches the caller's listener. The test requests the camera permission
 * and denies it. It then clicks the explanation dialog's button, which starts settings for a
 * result, and grants the permission in the shadow application. After a cancelled result arrives,
 * the listener must have heard exactly one allow.
 */
package com.quarador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.quarador.android.widget.OnRequestPremessionResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuaradorBaseActivityTest {

    @Test
    public void aPermissionGrantedInSettingsAfterARefusalReachesTheListener() {
        QuaradorBaseActivity activity = Robolectric.buildActivity(QuaradorBaseActivity.class).setup().get();
        // Listener calls are recorded in order, so the final equality check also proves that
        // refuse was never reported and that allow came once.
        final List<String> heard = new ArrayList<>();
        activity.requestPermission(Manifest.permission.CAMERA, "需要相机权限", new OnRequestPremessionResultListener() {
            @Override
            public void onAllowPremession() {
                heard.add("allow");
            }

            @Override
            public void onDissAllowPremession() {
                heard.add("refuse");
            }
        });
        TestSupport.answerPermissions(activity, false);
        // A refusal alone reports nothing to the listener; the activity shows a dialog instead of
        // calling onDissAllowPremession.
        assertTrue(heard.isEmpty());

        TestSupport.findText(TestSupport.decor(ShadowDialog.getLatestDialog()), "去设置").performClick();
        ShadowActivity.IntentForResult settings = TestSupport.nextStartedForResult(activity);
        // Granting before the result arrives stands for the user switching the permission on while
        // in settings.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // RESULT_CANCELED is what a settings screen gives on back, yet allow is expected, so the
        // outcome must come from the permission state rather than the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("allow"), heard);
    }
}

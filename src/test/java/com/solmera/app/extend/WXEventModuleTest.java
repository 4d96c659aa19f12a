/*
 * Checks that the event module's openURL, called from JS with a relative bundle path, starts a new
 * QuaradorWeexActivity carrying that path as its bundleUrl extra. Only the recorded start intent
 * is inspected; the new page is not built.
 */
package com.solmera.app.extend;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class WXEventModuleTest {

    @Test
    public void openURLOpensThePageInANewContainer() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();

        call(page.mWXSDKInstance, "event", "openURL", "dist/views/CaseList.js");

        Intent started = TestSupport.nextStarted(page);
        assertEquals(QuaradorWeexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dist/views/CaseList.js", started.getStringExtra("bundleUrl"));
    }
}

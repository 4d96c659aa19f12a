/*
 * Checks the Weex navigator module against the app's page stack. A push with a url starts a
 * QuaradorWeexActivity carrying that url as its bundleUrl extra and answers WX_SUCCESS. A pop from
 * that page finishes it and leaves the first page as WXApplication's top activity. A push without
 * a url answers WX_FAILED.
 */
package com.solmera.app;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.solmera.app.WeexPages.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class LongirseSetterTest {

    @Test
    public void navigatorPushOpensThePageAndPopClosesTheTop() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        JSONObject target = new JSONObject();
        target.put("url", "dist/views/Accident.js");
        Answers pushed = new Answers();

        call(page.mWXSDKInstance, "navigator", "push", target, pushed);

        // The list holding just WX_SUCCESS shows the callback was invoked exactly once.
        assertEquals(Arrays.asList("WX_SUCCESS"), pushed.values);
        Intent started = TestSupport.nextStarted(page);
        assertEquals("dist/views/Accident.js", started.getStringExtra("bundleUrl"));
        // Robolectric only records the start, so the test builds the new page itself from the
        // recorded intent.
        QuaradorWeexActivity accident = Robolectric.buildActivity(QuaradorWeexActivity.class, started).setup().get();
        // Setting up the new page makes it WXApplication's top activity.
        assertEquals(accident, WXApplication.getInstance().getTopActivity());

        Answers popped = new Answers();
        // pop takes an options object; an empty one is enough to close the page it is called from.
        call(accident.mWXSDKInstance, "navigator", "pop", new JSONObject(), popped);

        assertEquals(Arrays.asList("WX_SUCCESS"), popped.values);
        assertTrue(accident.isFinishing());
        assertFalse(page.isFinishing());
        // After the pop, top activity falls back to the first page, which must stay open.
        assertEquals(page, WXApplication.getInstance().getTopActivity());
    }

    @Test
    public void pushWithoutAUrlFails() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        Answers pushed = new Answers();

        call(page.mWXSDKInstance, "navigator", "push", new JSONObject(), pushed);

        // An options object with no url key fails at once with a single WX_FAILED answer.
        assertEquals(Arrays.asList("WX_FAILED"), pushed.values);
    }
}

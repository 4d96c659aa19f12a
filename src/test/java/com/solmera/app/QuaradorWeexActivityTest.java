/*
 * Checks two duties of the Weex container. One is forwarding an activity result from any screen to
 * the page's JS as the quaradorWeexToActivityBack global event. The other is removing a destroyed
 * page from WXApplication's page list even when it is not on top.
 */
package com.solmera.app;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmera.app.WeexPages.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class QuaradorWeexActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aResultFromAScreenOutsideWeexReachesThePagesJs() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "quaradorWeexToActivityBack", answers);
        Intent signature = new Intent("signature");
        // The start uses WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY, the request code whose results
        // the container forwards to JS.
        page.startActivityForResult(signature, WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY);

        // The result intent carries only signaturePath, so data must be a map of exactly that one
        // extra.
        shadowOf(page).receiveResult(signature, Activity.RESULT_OK, new Intent().putExtra("signaturePath", "/sdcard/KCKP/sign.jpg"));

        Map<String, Object> back = (Map<String, Object>) answers.last();
        assertEquals(WeexValue.SUCCESS_CODE, back.get("code"));
        assertEquals(Collections.singletonMap("signaturePath", "/sdcard/KCKP/sign.jpg"), back.get("data"));
    }

    @Test
    public void aClosedPageLeavesTheListWhereverItIs() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        // middle is built directly between the first page and top, so destroying it removes an
        // entry from inside the list rather than its head.
        ActivityController<QuaradorWeexActivity> middle = Robolectric.buildActivity(QuaradorWeexActivity.class,
                new Intent().putExtra("bundleUrl", "dist/views/B.js")).setup();
        QuaradorWeexActivity top = WeexPages.push("dist/views/C.js");

        middle.pause().stop().destroy();

        // The list holds pages newest first, so after middle is gone only top and then page
        // remain.
        assertEquals(Arrays.asList(top, page), WXApplication.getInstance().getLists());
    }
}

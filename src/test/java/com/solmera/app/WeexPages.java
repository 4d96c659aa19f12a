package com.solmera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.FirstActivity;
import testsupport.TestSupport;

/** Starts Weex pages the way the app does and reaches their modules the way JS does. */
public final class WeexPages {

    private WeexPages() {
    }

    /**
     * FirstActivity's splash, then the container it starts, with the extras it sends. The user
     * turns the storage permission down, so no update check runs.
     */
    public static ActivityController<FirstQuaradorWeexActivity> startFromFirstActivity() {
        // FileProvider keeps each authority's folders statically; a new run has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(first).getNextStartedActivity();
        ActivityController<FirstQuaradorWeexActivity> page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, intent).setup();
        TestSupport.answerPermissions(page.get(), false);
        return page;
    }

    /** A further page on the stack, as the navigator opens it. */
    public static QuaradorWeexActivity push(String url) {
        Intent intent = new Intent().putExtra(QuaradorWeexActivity.BUNDLE_URL_KEY, url);
        return Robolectric.buildActivity(QuaradorWeexActivity.class, intent).setup().get();
    }

    /** A call from the page's JS: module and method by name, arguments as JS passes them. */
    public static Object call(WXSDKInstance page, String module, String method, Object... args) {
        JSONArray array = new JSONArray();
        Collections.addAll(array, args);
        return WXBridgeManager.getInstance().callModuleMethod(page.getInstanceId(), module, method, array);
    }

    /** A JS function: keeps every value native code hands it. */
    public static class Answers implements JSCallback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public synchronized void invoke(Object data) {
            values.add(data);
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        public synchronized Object last() {
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }
}

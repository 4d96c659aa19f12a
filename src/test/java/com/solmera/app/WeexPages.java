package com.solmera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import quarador.phone.com.bjjt_jyb.FirstActivity;
import stubserver.StubServer;

/** Starts Weex pages the way the app does and reaches their modules the way JS does. */
public final class WeexPages {

    private WeexPages() {
    }

    /**
     * FirstActivity's splash, then the container it starts, with the extras it sends. The user
     * turns the storage permission down, so no update check runs.
     */
    public static ActivityController<FirstQuaradorWeexActivity> startFromFirstActivity() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(first).getNextStartedActivity();
        ActivityController<FirstQuaradorWeexActivity> page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, intent).setup();
        answerPermissions(page.get(), false);
        return page;
    }

    /** The user answers the activity's permission request made last; a grant goes through the shadow application. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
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

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the clock too: other loopers' delayed work waits for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the stub server if none runs and posts to one of its admin routes; returns the answer. */
    public static String admin(String pathAndQuery, byte[] body) throws IOException {
        StubServer.ensureStarted();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18090" + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** The bytes the server serves at the URL. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The next activity the app started for a result, leaving out permission requests. */
    public static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || isPermissionRequest(next.intent)));
        return next;
    }

    /** The next activity the app started, leaving out permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && isPermissionRequest(next));
        return next;
    }

    private static boolean isPermissionRequest(Intent intent) {
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
    }

    /** The first view of a type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view (or button) under root that shows the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another app's activity that answers intents matching the filter (dialer, scanner). */
    public static void installActivity(String packageName, String className, IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName(packageName, className);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    public static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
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

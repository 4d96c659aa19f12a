// Stand-in for the Weex SDK's com.taobao.weex.WXSDKInstance: one Weex page, bound to the Context
// it runs in and known to the bridge by a unique instance id. It holds the page's module objects
// (made by the bridge on the first call), the JS listeners of global events, and renders a
// bundle without running it: there is no JS runtime, and the render listener is told so.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    /** Error code given to the render listener: the bundle was not run. */
    public static final String ERR_NO_JS_RUNTIME = "wx_no_js_runtime";

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, List<JSCallback>> mEventListeners = new HashMap<>();
    private IWXRenderListener mRenderListener;
    private String mPageName;
    private String mBundleUrl;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXBridgeManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKEngine.getIWXImgLoaderAdapter();
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        render();
    }

    /** Renders the bundle again (after the bridge restarted). */
    public void reload() {
        if (mBundleUrl != null && !mDestroyed) {
            render();
        }
    }

    private void render() {
        if (mRenderListener == null) {
            return;
        }
        // Without a JS runtime the page's root view only names the bundle it stands for.
        TextView root = new TextView(mContext);
        root.setGravity(Gravity.CENTER);
        root.setText(mPageName + "\n" + mBundleUrl);
        mRenderListener.onViewCreated(this, root);
        mRenderListener.onException(this, ERR_NO_JS_RUNTIME, "bundle not run (no JS runtime): " + mBundleUrl);
    }

    /** The bridge's module object of this page for a module name, made on first use. */
    public synchronized WXModule getModule(String moduleName, Class<? extends WXModule> moduleClass) throws ReflectiveOperationException {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }

    public synchronized void clearModules() {
        mModules.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<WXModule> modules;
        synchronized (this) {
            modules = new ArrayList<>(mModules.values());
        }
        for (WXModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public synchronized void addEventListener(String eventName, JSCallback callback) {
        List<JSCallback> callbacks = mEventListeners.get(eventName);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mEventListeners.put(eventName, callbacks);
        }
        callbacks.add(callback);
    }

    public synchronized void removeEventListener(String eventName) {
        mEventListeners.remove(eventName);
    }

    /** Hands a global event to the listeners this page's JS added for it. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> callbacks;
        synchronized (this) {
            List<JSCallback> registered = mEventListeners.get(eventName);
            if (registered == null) {
                return;
            }
            callbacks = new ArrayList<>(registered);
        }
        for (JSCallback callback : callbacks) {
            // JS receives a copy taken now, as the engine sends the event's data across the bridge.
            callback.invokeAndKeepAlive(params == null ? null : new HashMap<>(params));
        }
    }

    public void onActivityDestroy() {
        mDestroyed = true;
        clearModules();
        synchronized (this) {
            mEventListeners.clear();
        }
        WXBridgeManager.getInstance().removeInstance(mInstanceId);
    }
}

// Stand-in for the Weex SDK's com.taobao.weex.WXSDKEngine (the engine is not served by a
// registry). No renderer and no JS runtime: it keeps the registry of native modules by the name
// JS asks for, the app's adapters and navigation setter, and restarts the bridge on reload.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.bridge.WXGlobalEventModule;
import com.taobao.weex.bridge.WXNavigatorModule;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static InitConfig sConfig;
    private static IActivityNavBarSetter sActivityNavBarSetter;

    static {
        // The engine's own modules, as JS knows them.
        sModules.put("navigator", WXNavigatorModule.class);
        sModules.put("globalEvent", WXGlobalEventModule.class);
    }

    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("registerModule: name or class missing (" + moduleName + ")");
        }
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static synchronized Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sActivityNavBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sActivityNavBarSetter;
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return sConfig == null ? null : sConfig.getImgAdapter();
    }

    /** Restarts the bridge: every live page drops its module objects and renders its bundle again. */
    public static void reload() {
        WXBridgeManager.getInstance().restart();
    }
}

// Stand-in for the Weex SDK's com.taobao.weex.WXEnvironment: the engine's settings. The debug
// flags are read by nothing here (no JS debugger is attached); the custom options are what a JS
// page would read as its environment.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {
    public static boolean sDebugServerConnectable = false;
    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";

    private static final Map<String, String> sCustomOptions = new HashMap<>();

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }
}

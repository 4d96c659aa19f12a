// Stand-in for the Weex SDK's com.taobao.weex.appfram.navigator.IActivityNavBarSetter: the app's
// page navigation, reached from JS through the engine's "navigator" module. param is the JSON
// text JS passes (for push: {"url": ...}).
package com.taobao.weex.appfram.navigator;

public interface IActivityNavBarSetter {
    boolean push(String param);

    boolean pop(String param);
}

// Stand-in for com.alibaba.weex.plugin.loader.WeexPluginContainer (the Weex plugin loader, not
// served by a registry). The loader registers the modules that plugin libraries on the class
// path declare. No such library is part of this project, so there is nothing to register.
package com.alibaba.weex.plugin.loader;

import android.content.Context;

public class WeexPluginContainer {
    public static void loadAll(Context context) {
    }
}

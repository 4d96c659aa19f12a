/*
 * Application that sets up the weex engine once per process and keeps a stack of open weex
 * activities. onCreate publishes itself in the static field and initializes the engine with the
 * custom image adapter. It registers the JS-callable modules under the names given, then installs
 * the nav bar setter, AppConfig and plugins. The list keeps the newest activity at index 0, so
 * add, top and remove all work at that end.
 */
package com.solmera.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.quarador.android.util.PrefUtils;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.solmera.app.extend.ImageAdapter;
import com.solmera.app.extend.WXEventModule;
import com.solmera.app.module.DateModule;
import com.solmera.app.module.DialogModule;
import com.solmera.app.module.ImageModule;
import com.solmera.app.module.SPModule;
import com.solmera.app.module.UtilModule;
import com.solmera.app.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class WXApplication extends Application {

    public static WXApplication wxApplication = null;

    //启用MultiDex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    public static synchronized WXApplication getInstance() {
        if (wxApplication == null) {
            wxApplication = new WXApplication();
        }
        return wxApplication;
    }




    //android层级关系
    //activity_(3) -> activity_(2) -> activity_(1)
    //weex_(3) -> weex_(2) -> weex_(1)
    private List<QuaradorWeexActivity> lists = new ArrayList<>();

    //得到集合
    public List<QuaradorWeexActivity> getLists() {
        return lists;
    }

    //设置请求得到weex url的类型
    public void setLoadUrlType(int loadUrlType) {
        // Stored in the app's preferences under WeexValue.LOAD_URL_TYPE_KEY.
        PrefUtils.setInt(this, WeexValue.LOAD_URL_TYPE_KEY, loadUrlType);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        wxApplication = this;

        WXSDKEngine.addCustomOptions("appName", "WXSample");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");
        WXSDKEngine.initialize(this,
                new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build()
        );
        try {
            // The first argument is the name weex JS uses to reach the module. All registrations
            // share one try, so a WXException from any of them skips the registrations after it.
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("UtilModule", UtilModule.class);
            WXSDKEngine.registerModule("SPModule", SPModule.class);
            WXSDKEngine.registerModule("DateModule", DateModule.class);
            WXSDKEngine.registerModule("ImageModule", ImageModule.class);
            WXSDKEngine.registerModule("DialogModule", DialogModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }

        // 自定义mNavBarSetter
        WXSDKEngine.setActivityNavBarSetter(new LongirseSetter(getApplicationContext()));

        // 初始化AppConfig
        AppConfig.init(this);

        // 加载所有Plugin
        WeexPluginContainer.loadAll(this);

    }




    //返回最顶部的activity
    public QuaradorWeexActivity getTopActivity() {
        if (lists != null && lists.size() > 0) {
            // Index 0 is the most recently added activity. Returns null when the list is empty or
            // has been nulled by onTerminate.
            return lists.get(0);
        }
        return null;
    }

    //删除栈顶的weex
    public synchronized void removeTopActivity() {
        if (lists != null && lists.size() > 0) {
            lists.remove(0);
        }
    }

    //增加weex 到栈顶
    public synchronized void addWeexActivity(QuaradorWeexActivity quaradorWeexActivity) {
        // Inserting at 0 pushes the new activity above the others: adding A then B gives [B, A].
        lists.add(0, quaradorWeexActivity);

    }


    //清理所以的weex
    public void clearActivity() {
        if (lists != null) {
            for (QuaradorWeexActivity activity : lists) {
                // Each activity is finished before the list is emptied.
                activity.finish();
            }
            lists.clear();
        }
    }



    //当程序取消时,需要清理所有的activity
    @Override
    public void onTerminate() {
        clearActivity();
        // After this, the null checks in getTopActivity, removeTopActivity and clearActivity make
        // those methods do nothing.
        lists = null;
        super.onTerminate();
    }
}

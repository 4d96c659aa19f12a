/*
 * Handles Weex navigator calls. push takes the url from the JSON parameter and opens it on top of
 * the current top container, or on the stored context when there is none. pop finishes the top
 * container and drops it from WXApplication's list.
 */
package com.solmera.app;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

/**
 * 自定义mNavBarSetter：weex的navigator.push在新的容器里打开url的页面，pop关闭栈顶的页面
 */
public class LongirseSetter implements IActivityNavBarSetter {
    private final Context context;

    public LongirseSetter(Context context) {
        this.context = context;
    }

    @Override
    public boolean push(String param) {
        // Unparseable JSON, a null result, or a missing or empty url all return false, so nothing
        // opens.
        String url;
        try {
            JSONObject json = JSON.parseObject(param);
            url = json == null ? null : json.getString(WeexValue.URL);
        } catch (JSONException e) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        QuaradorWeexActivity top = WXApplication.getInstance().getTopActivity();
        QuaradorWeexActivity.startPage(top != null ? top : context, url, param);
        return true;
    }

    @Override
    public boolean pop(String param) {
        QuaradorWeexActivity top = WXApplication.getInstance().getTopActivity();
        if (top == null) {
            return false;
        }
        top.finish();
        WXApplication.getInstance().getLists().remove(top);
        return true;
    }
}

package com.quarador.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.UserInfo;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App-wide values of the framework: the settings file name, the app version, the font type, the
 * signed-in user, and synchronous calls to the server's LEAP RPC service.
 */
public class Global {

    private static Global instance = null;
    private static OkHttpClient client = null;

    private int versionCode = 0;
    private String versionName = null;
    private int fontType = 0;
    private UserInfo userInfo = null;

    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    /** The framework's SharedPreferences file. */
    public String getSPName() {
        return LFActivity.SP_NAME;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** 0 default, 1 KaiTi, 2 SongTi. Kept in the settings file, so it outlives the process. */
    public int getFontType() {
        SharedPreferences sp = settings();
        return sp == null ? fontType : sp.getInt("fontType", fontType);
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
        SharedPreferences sp = settings();
        if (sp != null) {
            sp.edit().putInt("fontType", fontType).commit();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Drops the signed-in user when the app's activity is destroyed. */
    public void onDistory() {
        userInfo = null;
    }

    /**
     * Calls the LEAP RPC method on the server of the login info LoadDataManager4 holds, as that
     * login's user, and returns the answer deserialised into resultClass (the answer text when
     * resultClass is null). Returns null when there is no login or the call fails. Blocks: call it
     * off the UI thread.
     */
    public Object call(String method, Class<?> resultClass) {
        EntityBean login = LoadDataManager4.getInstance(FrameworkManager.getInstance().getActivity())
                .getLoginInfoBean();
        if (login == null || login.getString(LoadDataManagerFather.IP_KEY_NAME) == null) {
            return null;
        }
        EntityBean user = login.getBean(LoadDataManagerFather.PARAMBEAN_KEY_NAME);
        FormBody.Builder form = new FormBody.Builder().add("method", method);
        if (user != null) {
            form.add("userflag", user.getString("userflag", ""));
            form.add("password", user.getString("password", ""));
        }
        Request request = new Request.Builder()
                .url(login.getString(LoadDataManagerFather.IP_KEY_NAME) + "/LEAP/Service/RPC/RPC.DO")
                .post(form.build())
                .build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            String body = response.body().string();
            return resultClass == null ? body : JSONSerializer.getInstance().DeSerialize(body, resultClass);
        } catch (IOException e) {
            return null;
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private SharedPreferences settings() {
        LFActivity activity = FrameworkManager.getInstance().getActivity();
        return activity == null ? null : activity.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
    }
}

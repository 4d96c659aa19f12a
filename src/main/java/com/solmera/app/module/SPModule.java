/*
 * Weex module that lets JS read and write values in the app's private "config" preferences file.
 * Every call answers through its callback. Writes answer "1" or "0" from the result of commit.
 * Reads answer the stored value as a string and fall back to the caller's default if the read
 * throws.
 */
package com.solmera.app.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class SPModule extends WXModule {

    private static final String SUCCESS = "1";
    private static final String FAIL = "0";
    /**
     * Fetched lazily by getSP and then kept for the life of this module instance.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * Each public method calls this first, because the context is only reachable through
     * mWXSDKInstance.
     */
    private void getSP() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mWXSDKInstance.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    @JSMethod(uiThread = true)
    public void putString(String key, String value, JSCallback jsCallback) {
        try {
            getSP();
            // commit writes synchronously and returns whether it succeeded, and that result maps
            // directly to "1" or "0".
            boolean isSuccess = mSharedPreferences.edit().putString(key, value).commit();
            jsCallback.invoke(isSuccess ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from either getSP or the write also answers "0".
            jsCallback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void putInt(String key, int value, JSCallback jsCallback) {
        try {
            getSP();
            boolean isSuccess = mSharedPreferences.edit().putInt(key, value).commit();
            jsCallback.invoke(isSuccess ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void putBoolean(String key, boolean value, JSCallback jsCallback) {
        try {
            getSP();
            boolean isSuccess = mSharedPreferences.edit().putBoolean(key, value).commit();
            jsCallback.invoke(isSuccess ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void getString(String key, String defValue, JSCallback jsCallback) {
        try {
            getSP();
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException. That exception is caught below and JS gets the default.
            String value = mSharedPreferences.getString(key, defValue);
            // A missing key returns defValue, which may itself be null.
            jsCallback.invoke(value);
        } catch (Exception e) {
            // Getters log a failure and answer with the default, so JS gets a reply in that case
            // too.
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(defValue);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getInt(String key, int defValue, JSCallback jsCallback) {
        try {
            getSP();
            int value = mSharedPreferences.getInt(key, defValue);
            // The int is sent as a string, so 5 becomes "5".
            jsCallback.invoke(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(String.valueOf(defValue));
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getBoolean(String key, boolean defValue, JSCallback jsCallback) {
        try {
            getSP();
            boolean value = mSharedPreferences.getBoolean(key, defValue);
            // Booleans go back as the strings "true" or "false", not as JS booleans.
            jsCallback.invoke(value?"true":"false");
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(defValue?"true":"false");
            }
        }
    }

}

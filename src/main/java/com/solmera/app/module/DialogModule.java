/*
 * Weex module that shows a custom dialog with one to three buttons and reports the pressed button
 * back to JS.
 */
package com.solmera.app.module;

import android.app.Dialog;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.ui.LCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 描    述    创建弹窗(带有title)
 */

public class DialogModule extends WXModule {
    /**
     * 显示弹窗
     *
     * @param title     标题
     * @param message   消息
     * @param btnName1  第一个按钮的名称(必传)
     * @param btnName2  第二个按钮的名称(可选)
     * @param btnName3  第三个按钮的名称(可选)
     * @param callback  回调
     */
    @JSMethod(uiThread = true)
    public void showDialogWithTitle(String title, String message, String btnName1, String btnName2, String btnName3, final JSCallback callback) {
        // Without a first button name, no dialog is shown and the callback is never invoked.
        if (btnName1 == null || btnName1.isEmpty()) {
            return;
        }
        LCustomDialog customDialog = null;
        // The button count follows the last non-empty name. A non-empty third name picks the
        // three-button form even when the second is empty, so ("OK", "", "Later") passes the empty
        // second name through.
        if (btnName3 != null && !btnName3.isEmpty()) {
            customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, message, btnName1, btnName2, btnName3);
        } else if (btnName2 != null && !btnName2.isEmpty()) {
            customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, message, btnName1, btnName2);
        } else {
            customDialog = new LCustomDialog(mWXSDKInstance.getContext(), title, message, btnName1);
        }
        if (customDialog!=null)
        {
            customDialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener() {
                @Override
                public void onClick(Dialog dialog, int whichButton) {
                    if (callback != null) {
                        Map<String, String> map = new HashMap<>();
                        // The button index is sent as a string, so 2 becomes "2".
                        map.put("index", "" + whichButton);
                        callback.invoke(map);
                    }   
                }
            });
            customDialog.show();
        }

    }


}

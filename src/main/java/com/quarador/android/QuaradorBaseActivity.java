/*
 * Activity base that obtains one runtime permission at a time for a caller and reports the outcome
 * to its OnRequestPremessionResultListener. requestPermission either answers at once or files the
 * listener, notice text and permission under a random request code shared by three maps. The
 * system result, the return from the settings screen through onActivityResult, and the notice
 * dialog all find the caller by that code. A grant notifies the listener and clears that code's
 * entries. A denial shows a dialog that cannot be cancelled: its Cancel button reports refusal,
 * and its settings button opens the app details page and re-checks the permission on return. A
 * second dialog overload takes plain text and is not tied to any request.
 */
package com.quarador.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.util.Util;
import com.quarador.android.widget.LBackground;
import com.quarador.android.widget.LButtonBg;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.android.widget.OnRequestPremessionResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来申请权限的activity
 */
public class QuaradorBaseActivity extends Activity implements IBaseListener {

    public QuaradorBaseActivity() {
    }

    /*
    * 用来保存权限申请监听者和提示框内容
    * */
    private Map<Integer, OnRequestPremessionResultListener> listenerMap = new HashMap<>();
    /**
     * Keyed by the same request code as listenerMap; requestPermission fills the two maps
     * together, and onRequestPermissionsResult removes their entries together only on a grant.
     */
    private Map<Integer, String> noticeStrMap = new HashMap<>();
    /**
     * The permission of each pending request code, checked again on return from the settings screen.
     */
    private Map<Integer, String> permissionMap = new HashMap<>();

    /*
    * 获取权限
    * */
    @Override
    public void requestPermission(String permission, String noPresessionNotice, OnRequestPremessionResultListener onRequestPremessionResultListener) {
        // Runtime permissions exist only from API 23 (M); below that the permission is treated as
        // granted and the listener, if any, is told at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // Codes are drawn from 1 to 10000 so they stay non-negative, as requestPermissions
                // requires. The loop redraws while a code is still held by a pending request, so
                // two waiting requests never share map entries.
                int requestCode = getRandomInt(1, 10000);
                while (listenerMap.containsKey(requestCode)) {
                    requestCode = getRandomInt(1, 10000);
                }
                // All three maps are filled under the same code before any dialog or system prompt
                // appears, because every later step finds the caller only through this code.
                listenerMap.put(requestCode, onRequestPremessionResultListener);
                noticeStrMap.put(requestCode, noPresessionNotice);
                permissionMap.put(requestCode, permission);
                // When the system says a rationale should be shown, no system prompt is made here;
                // the notice dialog appears instead, and its only way onward is the settings
                // screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showNOPresessionDialog(requestCode);
                } else {
                    // 权限尚未授予，直接申请
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                }
            } else {
                // Already granted: no code is allocated and nothing is stored, so the maps hold
                // only requests still waiting.
                if (onRequestPremessionResultListener != null) {
                    onRequestPremessionResultListener.onAllowPremession();
                }
            }
        } else {
            if (onRequestPremessionResultListener != null) {
                onRequestPremessionResultListener.onAllowPremession();
            }
        }

    }


    /*
    * 用于处理权限申请的结果
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches requestPermission asking for a single
        // permission per code; an empty array, as delivered for an interrupted request, counts as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This method is also reached from onActivityResult with the permission state
            // re-checked, so this branch handles grants made in the settings screen too.
            OnRequestPremessionResultListener onRequestPremessionResultListener = listenerMap.get(requestCode);
            if (onRequestPremessionResultListener != null) {
                onRequestPremessionResultListener.onAllowPremession();
            }
            if (listenerMap != null) {
                // Entries are cleared only on a grant; after a denial they stay, so the dialog
                // buttons and a later onActivityResult can still find the listener.
                listenerMap.remove(requestCode);
            }
            if (noticeStrMap != null) {
                noticeStrMap.remove(requestCode);
            }
            permissionMap.remove(requestCode);
        } else {
            // A denial does not notify the listener directly. It hears onDissAllowPremession from
            // the Cancel button or from a failed settings launch, and a grant made in settings on
            // return from there (onActivityResult).
            showNOPresessionDialog(requestCode);
        }
    }

    /*
              * 显示不能获取权限提示框
              * */
    @Override
    public void showNOPresessionDialog(final int requestCode) {
        // Back and outside touches cannot close the dialog, so it ends only through one of its two
        // buttons, and each button dismisses it first.
        final Dialog noticeDialog = new Dialog(this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        int cornersR = Util.dip2px(this, 10);
        //body
        LLinearLayoutView dialogBody = new LLinearLayoutView(this);
        dialogBody.setOrientation(LinearLayout.VERTICAL);
        dialogBody.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), cornersR, 0, Color.parseColor("#287AC4"));

        //title
        int pad = Util.dip2px(this, 10);
        TextView setTitle = new TextView(this);
        setTitle.setGravity(Gravity.CENTER);
        setTitle.setText("温馨提示");
        setTitle.setTextSize(UIManager.getInstance().FontSize17);
        setTitle.setTextColor(Color.WHITE);
        setTitle.setPadding(0, pad, 0, pad);
        dialogBody.addView(setTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //body的布局
        LLinearLayoutView bodyLayout = new LLinearLayoutView(this);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, new float[]{0, 0, 0, 0, cornersR, cornersR, cornersR, cornersR}, 0, Color.parseColor("#55E0E0E0"));
        // The white body is 70% of the screen width, e.g. 756 px on a 1080-px-wide screen, and the
        // full-width title above it takes the same width.
        dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);

        int padNoticeStr = Util.dip2px(this, 20);
        TextView noticeStr = new TextView(this);
        noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
        noticeStr.setBackgroundColor(Color.WHITE);
        noticeStr.setGravity(Gravity.CENTER);
        // The text stored with this request is shown; when none was given or it is empty, the
        // default message is used instead.
        String tempTitle = noticeStrMap.get(requestCode);
        if (tempTitle != null && tempTitle.isEmpty() == false) {
            noticeStr.setText(tempTitle);
        } else {
            noticeStr.setText("没有获取到权限");
        }
        noticeStr.setTextSize(UIManager.getInstance().FontSize17);
        noticeStr.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeStrLP.weight = 1;
        bodyLayout.addView(noticeStr, noticeStrLP);

        View line = new View(this);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // A 1-pixel divider, in raw pixels rather than dp, between the message and the button row.
        bodyLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        //以下放取消和确定按钮
        LinearLayout btnLayout = new LinearLayout(this);
        bodyLayout.addView(btnLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        //取消
        LButtonBg cancelBtn = new LButtonBg(this);
        cancelBtn.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, cornersR, cornersR}, 0, Color.parseColor("#E0E0E0"));
        cancelBtn.setText("取消");
        cancelBtn.setTextColor(Color.parseColor("#AA000000"));
        cancelBtn.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        btnLayout.addView(cancelBtn, cancelLP);
        // Setting the weight after addView still takes effect, because the button keeps this same
        // LayoutParams object; with weight 1 on both buttons, they share the row's leftover width
        // equally on either side of the divider.
        cancelLP.weight = 1;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
                // Cancel reports refusal through the listener stored under this code; the map
                // entries are looked up but left in place.
                OnRequestPremessionResultListener onRequestPremessionResultListener = listenerMap.get(requestCode);
                if (onRequestPremessionResultListener != null) {
                    onRequestPremessionResultListener.onDissAllowPremession();
                }
            }
        });

        View line2 = new View(this);
        line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // Vertical divider 1 px wide and as tall as the button row, placed between the two
        // buttons.
        btnLayout.addView(line2, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        //去设置
        LButtonBg setOK = new LButtonBg(this);
        setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, cornersR, cornersR, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        setOK.setText("去设置");
        setOK.setTextColor(Color.parseColor("#AA000000"));
        setOK.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        setOKLP.weight = 1;
        btnLayout.addView(setOK, setOKLP);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the request code on lets the return from the settings screen be matched
                // back to this permission in onActivityResult.
                noticeDialog.dismiss();
                // 跳转到应用管理设置界面
                openSet(requestCode);
            }
        });
        // The dialog's content is the outer layout holding the title and body. show does not
        // block, so this method returns before the user answers, and the outcome arrives later
        // through the button handlers.
        noticeDialog.setContentView(dialogBody);
        noticeDialog.show();
    }

    /**
     * Opens this app's settings page; on return the permission is checked again. If the settings
     * screen cannot be opened, the listener is told the permission was refused, so the caller is
     * not left waiting, and the user is asked to go there by hand.
     */
    public void openSet(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // startActivityForResult, unlike startActivity, makes onActivityResult fire with this
            // same code when the user comes back.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            OnRequestPremessionResultListener onRequestPremessionResultListener = listenerMap.get(requestCode);
            if (onRequestPremessionResultListener != null) {
                onRequestPremessionResultListener.onDissAllowPremession();
            }
            Toast.makeText(this, "打开设置失败,请手动前往设置", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * 从设置界面返回: 重新检查权限, 如同系统申请的结果
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, since the check below reads the permission state directly.
        // Results for codes with no stored permission, such as those from other activities, are
        // passed over.
        String permission = permissionMap.get(requestCode);
        if (permission != null && listenerMap.containsKey(requestCode)) {
            // Passing the live state in as a one-element result reuses the normal path: if
            // granted, the listener is notified and the entries are cleared; if still denied, the
            // dialog is shown again for the same code.
            onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{ContextCompat.checkSelfPermission(this, permission)});
        }
    }

    /*
              * 显示不能获取权限提示框
              * */
    public void showNOPresessionDialog(final String title) {
        // Same layout as the request-code version but for a plain message: no listener is
        // involved, Cancel only dismisses, and the settings button uses openSet() without
        // expecting a result.
        final Dialog noticeDialog = new Dialog(this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        int cornersR = Util.dip2px(this, 10);
        //body
        LLinearLayoutView dialogBody = new LLinearLayoutView(this);
        dialogBody.setOrientation(LinearLayout.VERTICAL);
        dialogBody.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), cornersR, 0, Color.parseColor("#287AC4"));

        //title
        int pad = Util.dip2px(this, 10);
        TextView setTitle = new TextView(this);
        setTitle.setGravity(Gravity.CENTER);
        setTitle.setText("温馨提示");
        setTitle.setTextSize(UIManager.getInstance().FontSize17);
        setTitle.setTextColor(Color.WHITE);
        setTitle.setPadding(0, pad, 0, pad);
        dialogBody.addView(setTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //body的布局
        LLinearLayoutView bodyLayout = new LLinearLayoutView(this);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, new float[]{0, 0, 0, 0, cornersR, cornersR, cornersR, cornersR}, 0, Color.parseColor("#55E0E0E0"));
        dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);

        int padNoticeStr = Util.dip2px(this, 20);
        TextView noticeStr = new TextView(this);
        noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
        noticeStr.setBackgroundColor(Color.WHITE);
        noticeStr.setGravity(Gravity.CENTER);
        // Null or empty text falls back to the default message.
        if (title != null && title.isEmpty() == false) {
            noticeStr.setText(title);
        } else {
            noticeStr.setText("没有获取到权限");
        }
        noticeStr.setTextSize(UIManager.getInstance().FontSize17);
        noticeStr.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeStrLP.weight = 1;
        bodyLayout.addView(noticeStr, noticeStrLP);

        View line = new View(this);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        bodyLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        //以下放取消和确定按钮
        LinearLayout btnLayout = new LinearLayout(this);
        bodyLayout.addView(btnLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //取消
        LButtonBg cancelBtn = new LButtonBg(this);
        cancelBtn.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, cornersR, cornersR}, 0, Color.parseColor("#E0E0E0"));
        cancelBtn.setText("取消");
        cancelBtn.setTextColor(Color.parseColor("#AA000000"));
        cancelBtn.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        btnLayout.addView(cancelBtn, cancelLP);
        cancelLP.weight = 1;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        });

        View line2 = new View(this);
        line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
        btnLayout.addView(line2, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        //去设置
        LButtonBg setOK = new LButtonBg(this);
        setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, cornersR, cornersR, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        setOK.setText("去设置");
        setOK.setTextColor(Color.parseColor("#AA000000"));
        setOK.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        setOKLP.weight = 1;
        btnLayout.addView(setOK, setOKLP);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到应用管理设置界面
                openSet();
                // The dialog is dismissed after the settings page is launched. Nothing checks the
                // permission on return, because nothing is stored for this dialog.
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setContentView(dialogBody);
        noticeDialog.show();
    }

    /**
     * Plain launch of the app details page with no result expected; a failure to open it is only
     * printed, with no listener call or toast.
     */
    public void openSet() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a value from min to max inclusive: Math.random() lies in [0, 1), so the sum lies in
     * [min, max + 1) and the cast truncates it. For 1 and 10000, a draw of 0.99995 gives 10000.5
     * and thus 10000, and a draw of 0 gives 1.
     */
    private int getRandomInt(int min, int max) {
        return (int) (min + Math.random() * (max - min + 1));
    }
}

/*
 * Requests one runtime permission at a time for callers and reports the outcome through a
 * listener. requestPermission picks an unused random request code and stores the listener, notice
 * text and permission under it in three maps. It then either asks the system or first shows the
 * explanation dialog. Both the system's answer and the return from this app's settings screen
 * (onActivityResult, which checks the permission again) end in onRequestPermissionsResult: a grant
 * calls onAllowPremession and clears the code's three entries, while a refusal shows the dialog,
 * whose buttons report a refusal or open settings under the same code. The String dialog and
 * openSet() only inform and open settings, and track nothing.
 */
package com.quarador.android;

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
 * Description：请求用户必须的权限
 */
public class QuaradorBaseLFActivity extends LFActivity implements IBaseListener {
    /**
     * Pending listeners keyed by request code; the code is the only link from the system callback
     * or the settings return back to the caller, and an entry is removed only when the permission
     * turns out granted.
     */
    private Map<Integer, OnRequestPremessionResultListener> listenerMap = new HashMap<Integer, OnRequestPremessionResultListener>();
    /**
     * Per-request notice text, keyed like listenerMap. showNOPresessionDialog(int) reads it to explain a
     * denial.
     */
    private Map<Integer, String> noticeStrMap = new HashMap<>();
    /**
     * The permission of each pending request code, checked again on return from the settings screen.
     */
    private Map<Integer, String> permissionMap = new HashMap<>();

    //申请权限
    @Override
    public void requestPermission(String permission, String noPresessionNotice, OnRequestPremessionResultListener onRequestPremessionResultListener) {
        // Below API 23 there are no runtime permission prompts, so the listener is told at once
        // that access is allowed, and nothing is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check whether the permission is already granted
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // The loop below draws again until the code is not held by a pending request, so
                // two open requests never share a code and overwrite each other's listener.
                int id = getRandomInt(1, 10000);//产生随机数字作为唯一值
                //如果唯一值重复了，则重新取唯一值
                while (listenerMap.containsKey(id)) {
                    id = getRandomInt(1, 10000);
                }
                // All three maps are filled under the same code before anything is shown, because
                // the dialog and both callbacks look them up by that code alone.
                listenerMap.put(id, onRequestPremessionResultListener);
                noticeStrMap.put(id, noPresessionNotice);
                permissionMap.put(id, permission);
                // If the user has refused before, the notice dialog is shown first instead of the
                // system prompt; from there the only way on is the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showNOPresessionDialog(id);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, id);
                }
            } else {
                // Already granted: the listener is called synchronously and no request code is
                // used.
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

    /**
     * 产生一个int类型的随机数范围(start~end)
     */
    private int getRandomInt(int start, int end) {
        // Math.random() lies in [0, 1), so scaling by (end - start + 1) and truncating gives
        // start..end inclusive; for 1..10000, 0 gives 1 and 0.99995 gives 1 + 9999.5 = 10000.5,
        // cast to 10000.
        return (int) (start + Math.random() * (end - start + 1));
    }

    //请求权限回调结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only the first result decides; an empty
        // results array counts as a refusal and leads to the dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A null lookup here means the code does not belong to a request made through
            // requestPermission, so nothing is reported.
            OnRequestPremessionResultListener onRequestPremessionResultListener = listenerMap.get(requestCode);
            if (onRequestPremessionResultListener != null) {
                onRequestPremessionResultListener.onAllowPremession();
            }
            if (listenerMap != null) {
                listenerMap.remove(requestCode);
            }
            if (noticeStrMap != null) {
                noticeStrMap.remove(requestCode);
            }
            // Once all three entries are gone, a later onActivityResult with this code finds no
            // permission and does nothing, so the grant is reported once.
            permissionMap.remove(requestCode);
        } else {
            // On refusal the entries stay, so the dialog can read the notice text and the return
            // from settings can check the permission again under the same code.
            showNOPresessionDialog(requestCode);
        }
    }

    //默认无权限提示框--显示没有获取到权限的解决方式
    @Override
    public void showNOPresessionDialog(final int requestCode) {
        // The dialog can't be closed by back or an outside touch, so the user must pick one of the
        // two buttons, and both of them dismiss it.
        final Dialog noticeDialog = new Dialog(QuaradorBaseLFActivity.this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        int roundRadius = Util.dip2px(this, 10);
        LLinearLayoutView dialogBody = new LLinearLayoutView(this);
        dialogBody.setOrientation(LinearLayout.VERTICAL);
        dialogBody.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), roundRadius, 0, Color.parseColor("#287AC4"));
        int pad = Util.dip2px(this, 10);
        TextView setTitle = new TextView(this);
        setTitle.setGravity(Gravity.CENTER);
        setTitle.setText("温馨提示");
        setTitle.setTextSize(UIManager.getInstance().FontSize17);
        setTitle.setTextColor(Color.WHITE);
        setTitle.setPadding(0, pad, 0, pad);
        dialogBody.addView(setTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LLinearLayoutView bodyLayout = new LLinearLayoutView(this);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, new float[]{0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius}, 0, Color.parseColor("#55E0E0E0"));
        // The white body is 70% of the screen width, e.g. 756 px on a 1080 px wide screen.
        dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);
        int padNoticeStr = Util.dip2px(this, 20);
        TextView noticeStr = new TextView(this);
        noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
        noticeStr.setBackgroundColor(Color.WHITE);
        noticeStr.setGravity(Gravity.CENTER);
        // Notice text is looked up by request code; a missing or empty entry falls back to the
        // default text.
        String tempTitle = noticeStrMap.get(requestCode);
        if (tempTitle == null || tempTitle.isEmpty()) {
            tempTitle = "没有获取到权限";
        }
        noticeStr.setText(tempTitle);
        noticeStr.setTextSize(UIManager.getInstance().FontSize17);
        noticeStr.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeStrLP.weight = 1;
        bodyLayout.addView(noticeStr, noticeStrLP);

        View line = new View(QuaradorBaseLFActivity.this);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        bodyLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout btnLayout = new LinearLayout(this);
        bodyLayout.addView(btnLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LButtonBg cancelBtn = new LButtonBg(QuaradorBaseLFActivity.this);
        cancelBtn.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, roundRadius, roundRadius}, 0, Color.parseColor("#E0E0E0"));
        cancelBtn.setText("取消");
        cancelBtn.setTextColor(Color.parseColor("#AA000000"));
        cancelBtn.setTextSize(UIManager.getInstance().FontSize15);

        // Both buttons are 45 dp tall with weight 1, so they share the row equally on either side
        // of the 1 px divider.
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        btnLayout.addView(cancelBtn, cancelLP);
        // The weight is set after addView, but the view keeps this same LayoutParams object, so
        // the change still applies at the next layout.
        cancelLP.weight = 1;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports a refusal and closes; the entries for this code stay in the
                // three maps.
                OnRequestPremessionResultListener onRequestPremessionResultListener = listenerMap.get(requestCode);
                if (onRequestPremessionResultListener != null) {
                    onRequestPremessionResultListener.onDissAllowPremession();
                }
                noticeDialog.dismiss();
            }
        });
        View line2 = new View(QuaradorBaseLFActivity.this);
        line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // A 1 px wide divider, as tall as the row, between the two buttons.
        btnLayout.addView(line2, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        LButtonBg setOK = new LButtonBg(QuaradorBaseLFActivity.this);
        setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, roundRadius, roundRadius, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        setOK.setText("去设置");
        setOK.setTextColor(Color.parseColor("#AA000000"));
        setOK.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        setOKLP.weight = 1;
        btnLayout.addView(setOK, setOKLP);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return from settings the permission is checked again (onActivityResult); a
                // failure to open settings reports a refusal.
                openSet(requestCode);
                noticeDialog.dismiss();
            }
        });

        noticeDialog.setContentView(dialogBody);
        noticeDialog.show();
    }

    //跳转系统应用管理设置界面
    public void openSet(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // Started for a result under the same request code, so onActivityResult can match the
            // return from settings to the pending request.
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

    //从设置界面返回: 重新检查权限, 如同系统申请的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code from settings is ignored; what counts is the permission state read now.
        String permission = permissionMap.get(requestCode);
        // Only codes still pending in both maps are handled, so results of unrelated activities
        // pass through untouched.
        if (permission != null && listenerMap.containsKey(requestCode)) {
            // Passing the current state into the permission callback reuses its logic: a grant
            // completes the request, a refusal shows the dialog again.
            onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{ContextCompat.checkSelfPermission(this, permission)});
        }
    }

    //默认无权限提示框----显示没有权限信息
    public void showNOPresessionDialog(String notice) {
        // Same layout as the request-code dialog, but with no request behind it: cancel only
        // closes, and settings are opened without waiting for a result.
        final Dialog noticeDialog = new Dialog(QuaradorBaseLFActivity.this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        int roundRadius = Util.dip2px(this, 10);
        LLinearLayoutView dialogBody = new LLinearLayoutView(this);
        dialogBody.setOrientation(LinearLayout.VERTICAL);
        dialogBody.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), roundRadius, 0, Color.parseColor("#287AC4"));
        int pad = Util.dip2px(this, 10);
        TextView setTitle = new TextView(this);
        setTitle.setGravity(Gravity.CENTER);
        setTitle.setText("温馨提示");
        setTitle.setTextSize(UIManager.getInstance().FontSize17);
        setTitle.setTextColor(Color.WHITE);
        setTitle.setPadding(0, pad, 0, pad);
        dialogBody.addView(setTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LLinearLayoutView bodyLayout = new LLinearLayoutView(this);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, new float[]{0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius}, 0, Color.parseColor("#55E0E0E0"));
        dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);
        int padNoticeStr = Util.dip2px(this, 20);
        TextView noticeStr = new TextView(this);
        noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
        noticeStr.setBackgroundColor(Color.WHITE);
        noticeStr.setGravity(Gravity.CENTER);
        // A null or empty notice falls back to the default text.
        noticeStr.setText((notice == null || notice.isEmpty()) ? "没有获取到权限" : notice);
        noticeStr.setTextSize(UIManager.getInstance().FontSize17);
        noticeStr.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeStrLP.weight = 1;
        bodyLayout.addView(noticeStr, noticeStrLP);
        View line = new View(QuaradorBaseLFActivity.this);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        bodyLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout btnLayout = new LinearLayout(this);
        bodyLayout.addView(btnLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LButtonBg cancelBtn = new LButtonBg(QuaradorBaseLFActivity.this);
        cancelBtn.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, roundRadius, roundRadius}, 0, Color.parseColor("#E0E0E0"));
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
        View line2 = new View(QuaradorBaseLFActivity.this);
        line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
        btnLayout.addView(line2, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        LButtonBg setOK = new LButtonBg(QuaradorBaseLFActivity.this);
        setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, roundRadius, roundRadius, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        setOK.setText("去设置");
        setOK.setTextColor(Color.parseColor("#AA000000"));
        setOK.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        setOKLP.weight = 1;
        btnLayout.addView(setOK, setOKLP);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request code is passed here, so the return from settings is not tracked.
                openSet();
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setContentView(dialogBody);
        noticeDialog.show();
    }

    //跳转系统应用管理设置界面
    public void openSet() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // Plain startActivity, so no result comes back; a failure to open settings is only
            // logged.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

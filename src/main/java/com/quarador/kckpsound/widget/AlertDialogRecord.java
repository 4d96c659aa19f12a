/*
 * Builds and shows the modal recording dialog: builder inflates the layout, wraps it in an
 * AlertDialogRecord2 that ignores outside touches and the back key, and starts a frame animation.
 * builder must run before the other methods, because they use the dialog and views it creates.
 * Callers then swap in their own click handler with setRecordOver, show the dialog and size it to
 * the screen.
 */
package com.quarador.kckpsound.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.kckpsound.R;

public class AlertDialogRecord {
    private Context context;
    public AlertDialogRecord2 dialog;

    private TextView recordTextView;
    private ImageView iv_anmi;

    public AlertDialogRecord(Context context) {
        this.context = context;
    }

    public AlertDialogRecord builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.pub_popwindow_record, null);

        // 获取自定义Dialog布局中的控件
        recordTextView = (TextView) view
                .findViewById(R.id.public_popup_text);
        iv_anmi = (ImageView) view
                .findViewById(R.id.iv_anmi);

        // 定义Dialog布局和参数
        dialog = new AlertDialogRecord2(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // 点击文字停止动画并关闭对话框
        recordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnim();
                dialog.dismiss();
            }
        });
        showPlayAnim();
        return this;
    }

    private void showPlayAnim() {
        iv_anmi.setImageResource(R.drawable.record_anim);
        // The cast requires record_anim to be an animation-list drawable.
        AnimationDrawable anim = (AnimationDrawable) iv_anmi.getDrawable();
        anim.start();
    }

    /**
     * 结束动画
     */
    private void stopAnim() {
        iv_anmi.setImageResource(R.drawable.record_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_anmi.getDrawable();
        animationDrawable.stop();
    }

    public void setDialogWidthAndHeight() {
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window
                .getAttributes();  //获取对话框当前的参数值
        // For a 1080 by 1920 display this gives a height of 768 and a width of 702.
        p.height = (int) (d.getHeight() * 0.4);   //高度设置为屏幕的0.4
        p.width = (int) (d.getWidth() * 0.65);    //宽度设置为屏幕的0.65
        window.setAttributes(p);     //设置生效
    }


    public void dismiss() {

        // Guarded so that dismissing an already closed dialog, e.g. after the text click closed
        // it, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public void show() {
        dialog.show();
    }

    public AlertDialogRecord setRecordOver(
            final View.OnClickListener listener) {

        if (listener != null) {
            // The caller's listener runs before the dialog closes.
            recordTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }


}

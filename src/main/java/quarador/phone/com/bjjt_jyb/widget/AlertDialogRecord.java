/*
 * Builds a small modal dialog whose only interactive element is a text view inside a background
 * row, reusing the back-key-blocking dialog class. The constructor caches the default display, and
 * builder() inflates the layout, creates the dialog and sizes the row from the display width.
 * builder() must run before show(), dismiss() or setRecordOver(), because it creates the dialog
 * and text view they use. A click on the text always dismisses the dialog, either alone or after a
 * caller's listener.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarador.phone.com.bjjt_jyb.R;

public class AlertDialogRecord {

    private Context context;
    private AlertDialogRecord2 dialog;
    private Display display;

    private TextView recordTextView;

    private LinearLayout lLayout_bg;

    /**
     * Caches the default display so builder() can size the background row against the screen
     * width.
     */
    public AlertDialogRecord(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Sets the row to 45% of the display width, so a 1080-pixel-wide display gives (int)(1080 *
     * 0.45) = 486 pixels; height wraps the content.
     */
    public AlertDialogRecord builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.pub_popwindow_record,
                null);

        // 获取自定义Dialog布局中的控件
        recordTextView = (TextView)  view.findViewById(R.id.public_popup_text);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.ll_record);

        // 定义Dialog布局和参数
        dialog = new AlertDialogRecord2(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Together with the back-key block in the dialog class, only the text click closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Default handler that only dismisses; setRecordOver() replaces it with one that also runs
        // the caller's listener.
        recordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.45), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void dismiss() {
        // Guarded so calling dismiss() on a dialog that is not showing does nothing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * 设置出警回场按钮的点击事件
     */
    public AlertDialogRecord setRecordOver(
            final View.OnClickListener listener) {
        // A null listener keeps the current handler, which is the dismiss-only one after
        // builder().
        if (listener != null) {
            recordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }
}

/*
 * Fluent wrapper around a Dialog. The constructor stores the context and optional icon. builder()
 * inflates the layout and creates the Dialog, and the setters then fill it in before show(). Every
 * setter, show(), dismiss() and hideNegativeButton() uses fields that builder() creates, so
 * calling them before builder() throws NullPointerException. A button appears only when its setter
 * has been called, and show() shows the divider between buttons only when both are visible.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 提示框: 可选图标、标题、内容、输入框和一到两个按钮。
 * builder()之后才能设置内容; 点击按钮先执行其监听再关闭对话框, 只显示设置过的按钮。
 */
public class HeNanDialog {

    protected Context context;
    /**
     * Kept as an Integer so that null means no icon. Only the two-argument constructor sets it.
     */
    private Integer iconRes;
    private Dialog dialog;
    private ImageView iconIV;
    private TextView titleTV;
    private TextView msgTV;
    private EditText editET;
    private Button negativeBtn;
    private Button positiveBtn;
    private View buttonLine;

    public HeNanDialog(Context context) {
        this.context = context;
    }

    public HeNanDialog(Context context, int iconRes) {
        this.context = context;
        this.iconRes = iconRes;
    }

    public HeNanDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        iconIV = (ImageView) view.findViewById(R.id.dialog_icon);
        titleTV = (TextView) view.findViewById(R.id.dialog_title);
        msgTV = (TextView) view.findViewById(R.id.dialog_msg);
        editET = (EditText) view.findViewById(R.id.dialog_edit);
        negativeBtn = (Button) view.findViewById(R.id.dialog_negative);
        positiveBtn = (Button) view.findViewById(R.id.dialog_positive);
        buttonLine = view.findViewById(R.id.dialog_button_line);
        // Without an icon, the icon view keeps the visibility it has in the layout.
        if (iconRes != null) {
            iconIV.setImageResource(iconRes);
            iconIV.setVisibility(View.VISIBLE);
        }

        dialog = new Dialog(context, R.style.dialog_style);
        // The dialog is 80% of the screen width, so a 1080 px wide screen gives int(864.0) = 864
        // px. Its height follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public HeNanDialog setTitle(String title) {
        titleTV.setText(title);
        return this;
    }

    public HeNanDialog setShowTitle(boolean show) {
        titleTV.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public HeNanDialog setShowEditText(boolean show) {
        editET.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public HeNanDialog setMsg(CharSequence msg) {
        msgTV.setText(msg);
        return this;
    }

    public HeNanDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeBtn, text, listener);
        return this;
    }

    public HeNanDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveBtn, text, listener);
        return this;
    }

    public HeNanDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // The divider is shown only when both buttons are visible. With one button, or none, it is
        // hidden.
        boolean both = negativeBtn.getVisibility() == View.VISIBLE && positiveBtn.getVisibility() == View.VISIBLE;
        buttonLine.setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    protected void hideNegativeButton() {
        negativeBtn.setVisibility(View.GONE);
    }

    /**
     * Both public button setters come here, so both buttons share the same text rule, the same
     * visibility rule and the same click behaviour.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        // A null text keeps the label from the layout, but the button still becomes visible.
        if (text != null) {
            button.setText(text);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and the dialog then closes whatever the listener did, so
                // a listener cannot keep the dialog open. A null listener gives a button that only
                // closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}

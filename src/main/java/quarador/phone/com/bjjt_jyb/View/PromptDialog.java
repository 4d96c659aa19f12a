/*
 * A Dialog subclass that builds its whole view in the constructor from the same layout as
 * HeNanDialog. Its setters can therefore be called at any time before or after show(). It never
 * fills the title or the edit field.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 两个按钮的提示框(取消在左, 确认在右)。按钮只执行设置的监听, 关闭由监听自己决定。
 */
public class PromptDialog extends Dialog {

    private ImageView iconIV;
    private TextView infoTV;
    private Button cancelBtn;
    private Button confirmBtn;

    public PromptDialog(Context context) {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        iconIV = (ImageView) view.findViewById(R.id.dialog_icon);
        infoTV = (TextView) view.findViewById(R.id.dialog_msg);
        cancelBtn = (Button) view.findViewById(R.id.dialog_negative);
        confirmBtn = (Button) view.findViewById(R.id.dialog_positive);
        // Both buttons and the divider are shown from the start, unlike HeNanDialog, which shows a
        // button only once it has been set.
        cancelBtn.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.VISIBLE);
        view.findViewById(R.id.dialog_button_line).setVisibility(View.VISIBLE);
        // The dialog is 80% of the screen width, as in HeNanDialog, and its height wraps the
        // content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        iconIV.setImageResource(resId);
        iconIV.setVisibility(View.VISIBLE);
    }

    public void setInfo(CharSequence info) {
        infoTV.setText(info);
    }

    public void setCancel(String text, View.OnClickListener listener) {
        cancelBtn.setText(text);
        // Replaces any earlier listener. Without a listener, a tap does nothing and the dialog
        // stays open.
        cancelBtn.setOnClickListener(listener);
    }

    public void setConfirm(String text, View.OnClickListener listener) {
        confirmBtn.setText(text);
        confirmBtn.setOnClickListener(listener);
    }
}

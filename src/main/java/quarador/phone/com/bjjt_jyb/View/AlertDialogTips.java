/*
 * Adds a single-button mode to HeNanDialog. The choice is stored and applied only in show(), so it
 * may be set at any point after builder().
 */
package quarador.phone.com.bjjt_jyb.View;

import android.content.Context;

/**
 * 无标题的提示框; isSingleConfirm(true)时只显示确定按钮
 */
public class AlertDialogTips extends HeNanDialog {

    private boolean singleConfirm;

    public AlertDialogTips(Context context) {
        super(context);
    }

    @Override
    public AlertDialogTips builder() {
        super.builder();
        return this;
    }

    public AlertDialogTips isSingleConfirm(boolean singleConfirm) {
        this.singleConfirm = singleConfirm;
        return this;
    }

    public AlertDialogTips setContent(String content) {
        // Only another name for setMsg. Like every setter, it needs builder() to have run first.
        setMsg(content);
        return this;
    }

    @Override
    public void show() {
        // The negative button must be hidden before super.show(), because show() decides whether
        // to draw the divider from the buttons' visibility. Only the positive button then counts,
        // so the divider is hidden.
        if (singleConfirm) {
            hideNegativeButton();
        }
        super.show();
    }
}

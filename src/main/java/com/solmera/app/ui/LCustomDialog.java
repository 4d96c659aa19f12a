/*
 * Builds a dialog entirely in code: a title, a 1dp divider, a message and an optional row of
 * equal-width buttons, sized to 70% of the screen width. The constructor passes everything to
 * init, which creates the views and stores the title, message, divider and button row in fields so
 * the public getters and setters can restyle them later. Clicking a button reports its index in
 * the original button array to the listener set with setOnClickCustomDialogListener and then
 * dismisses the dialog. The button setters only act once init has created the button row.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.R;
import com.quarador.android.UIManager;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LLinearLayoutView;

/**
 * 自定义对话框
 *
 */
public class LCustomDialog extends Dialog {
    private TextView msgText;
    private LTextViewBg titleText;
    private View line;
    /**
     * Stays null when no button texts are passed, so the three button setters below then do
     * nothing.
     */
    private LLinearLayoutView btnLayout;

    /**
     * which is the position of the clicked text in the btns array, counting entries that were
     * skipped as null or empty.
     */
    public interface OnClickCustomDialogListener {
        void onClick(Dialog dialog, int which);
    }

    public View getLine() {
        return line;
    }

    public LTextViewBg getTitleText() {
        return titleText;
    }

    public TextView getMsgText() {
        return msgText;
    }

    /**
     * Casts every child of the button row to LTextViewBg, which holds because init adds only
     * LTextViewBg buttons to it.
     */
    public void setAllBtnTextSize(float size) {
        if (btnLayout != null && btnLayout.getChildCount() > 0) {
            for (int i = 0; i < btnLayout.getChildCount(); i++) {
                LTextViewBg ltextViewBg = (LTextViewBg) btnLayout.getChildAt(i);
                if (ltextViewBg != null) {
                    ltextViewBg.setTextSize(size);
                }
            }
        }
    }

    public void setAllBtnTextColor(int color) {
        if (btnLayout != null && btnLayout.getChildCount() > 0) {
            for (int i = 0; i < btnLayout.getChildCount(); i++) {
                LTextViewBg ltextViewBg = (LTextViewBg) btnLayout.getChildAt(i);
                if (ltextViewBg != null) {
                    ltextViewBg.setTextColor(color);
                }
            }
        }
    }

    /**
     * index is a child position in the button row, not a btns position: with btns ("", "A", "B")
     * the button "A" is child 0 but reports which 1.
     */
    public void setTextColorByIndex(int index, int color) {
        if (index >= 0 && btnLayout != null && btnLayout.getChildCount() > index) {
            LTextViewBg ltextViewBg = (LTextViewBg) btnLayout.getChildAt(index);
            if (ltextViewBg != null) {
                ltextViewBg.setTextColor(color);
            }
        }
    }

    /**
     * @param context 上下文
     * @param tittle  标题文本
     * @param message 说明文本
     * @param btns    按钮文本，如果不需要某个按钮就传null
     */
    public LCustomDialog(Context context, String tittle, String message, Object... btns) {
        super(context, R.style.framework_quarador_alertdialog);
        init(context, tittle, message, btns);
    }

    /**
     * Being public, a second call builds a new layout, replaces the fields and resets the content
     * view; the click listener field is kept.
     */
    public void init(Context context, String tittle, String message, Object... btns) {
        // Corner radius for all rounded backgrounds, 10dp converted to pixels.
        float r = Util.dip2px(context, 10);
        int tempColor = Color.parseColor("#ffffff");

        final LLinearLayoutView baseLayout = new LLinearLayoutView(context);
        baseLayout.setBackgroundColor(tempColor, tempColor, tempColor, tempColor, tempColor, r, 0, tempColor);
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        int margValue = Util.dip2px(context, 12);
        titleText = new LTextViewBg(context);
        titleText.setPadding(0, margValue, 0, margValue);
        titleText.setText(tittle);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(UIManager.getInstance().FontSize16);
        // The title gets r on the first four radius entries, while the button strip and buttons
        // use the last four, so the two ends of the dialog are rounded separately.
        titleText.setBackgroundColor2(tempColor, tempColor, tempColor, tempColor, tempColor, new float[]{r, r, r, r, 0, 0, 0, 0}, 0, tempColor);
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseLayout.addView(titleText, titleLP);

        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DADADA"));
        baseLayout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1));

        msgText = new TextView(context);
        msgText.setText(message);
        msgText.setTextSize(UIManager.getInstance().FontSize15);
        msgText.setTextColor(Color.BLACK);
        msgText.setGravity(Gravity.CENTER);
        // Keeps a short or empty message from collapsing the dialog: at least 105dp tall.
        msgText.setMinHeight(Util.dip2px(context, 105));
        msgText.setPadding(margValue, margValue, margValue, margValue);
        LinearLayout.LayoutParams msgTextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseLayout.addView(msgText, msgTextLP);

        // With no button texts the dialog has no button row and can only be closed by means
        // outside this class.
        if (btns != null && btns.length > 0) {

            btnLayout = new LLinearLayoutView(context);
            int btnLayoutBg = Color.parseColor("#DADADA");
            btnLayout.setBackgroundColor2(btnLayoutBg, btnLayoutBg, btnLayoutBg, btnLayoutBg, btnLayoutBg, new float[]{0, 0, 0, 0, r, r, r, r}, 0, btnLayoutBg);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The grey row shows through a 1dp top padding and the 1dp left margins between white
            // buttons, drawing the separator lines.
            btnLayout.setPadding(0, Util.dip2px(context, 1), 0, 0);
            baseLayout.addView(btnLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int tempBtnBg = Color.parseColor("#ffffff");
            for (int i = 0; i < btns.length; i++) {
                // Each entry must be a String or null; any other type throws ClassCastException
                // here.
                final String string = (String) btns[i];
                if (string == null || string.isEmpty()) {
                    continue;
                }
                LTextViewBg tempBtn = new LTextViewBg(context);
                // The tag keeps the btns index, which the click handler reads back as which.
                tempBtn.setTag(i);
                tempBtn.setText(string);
                tempBtn.setGravity(Gravity.CENTER);
                tempBtn.setTextColor(Color.BLACK);
                tempBtn.setTextSize(UIManager.getInstance().FontSize15);

                // Weight 1 shares the spare width of the row evenly between buttons; the height is
                // fixed at 40dp.
                LinearLayout.LayoutParams tempBtnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 40));
                tempBtnLP.weight = 1;
                if (i != 0) {
                    tempBtnLP.leftMargin = Util.dip2px(context, 1);
                }
                float[] roundRadiusArray = null;

                // Corner choice uses btns.length, including skipped entries: one entry gets all
                // four bottom entries, the first of several the last two, the last of several
                // entries five and six, middle ones none.
                if (btns.length == 1) {
                    if (i == 0) {
                        roundRadiusArray = new float[]{0, 0, 0, 0, r, r, r, r};
                    }
                } else {
                    if (i == 0) {
                        roundRadiusArray = new float[]{0, 0, 0, 0, 0, 0, r, r};
                    } else if (btns.length - 1 == i) {
                        roundRadiusArray = new float[]{0, 0, 0, 0, r, r, 0, 0};
                    } else {
                        roundRadiusArray = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                    }
                }
                tempBtn.setBackgroundColor2(tempBtnBg, tempBtnBg, tempBtnBg, tempBtnBg, tempBtnBg, roundRadiusArray, 0, tempBtnBg);
                btnLayout.addView(tempBtn, tempBtnLP);

                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view != null) {
                            int tag = -1;
                            // The tag is always an Integer set above, so tag ends as the btns
                            // index; the dialog is dismissed whether or not a listener is set.
                            Integer integer = (Integer) view.getTag();
                            if (integer != null) {
                                tag = integer.intValue();
                                if (onClickCustomDialogListener != null) {
                                    onClickCustomDialogListener.onClick(LCustomDialog.this, tag);
                                }
                            }
                            dismiss();
                        }
                    }
                });
            }
        }

        // E.g. a 1080px-wide screen gives a 756px-wide dialog; the height wraps the content.
        int dialogWidth = (int) (Util.getScreenWidth(context) * 0.7);
        setContentView(baseLayout, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Set after construction; a click before it is set only dismisses the dialog.
     */
    private OnClickCustomDialogListener onClickCustomDialogListener;

    public void setOnClickCustomDialogListener(OnClickCustomDialogListener onClickCustomDialogListener) {
        this.onClickCustomDialogListener = onClickCustomDialogListener;
    }
}

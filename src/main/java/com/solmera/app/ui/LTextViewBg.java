package com.solmera.app.ui;

import android.content.Context;
import android.widget.TextView;

import com.quarador.android.widget.LBackground;

/**
 * 带圆角和按下等状态背景的TextView
 */
public class LTextViewBg extends TextView {

    public LTextViewBg(Context context) {
        super(context);
    }

    /** State colours (normal, pressed, focused, selected, disabled; -10 = none), eight corner radii, a stroke. */
    public void setBackgroundColor2(int normal, int pressed, int focused, int selected, int disabled,
                                    float[] radii, int strokeWidth, int strokeColor) {
        setBackground(LBackground.create(normal, pressed, focused, selected, disabled, radii, strokeWidth, strokeColor));
    }
}

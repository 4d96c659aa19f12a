package com.quarador.android.widget;

import android.content.Context;
import android.widget.Button;

/**
 * A Button whose background is a rounded state shape (see {@link LBackground}).
 */
public class LButtonBg extends Button {

    public LButtonBg(Context context) {
        super(context);
    }

    /** State colours (normal, pressed, focused, selected, disabled; -10 = none), eight corner radii, a stroke. */
    public void setBackgroundColor2(int normal, int pressed, int focused, int selected, int disabled,
                                    float[] radii, int strokeWidth, int strokeColor) {
        setBackground(LBackground.create(normal, pressed, focused, selected, disabled, radii, strokeWidth, strokeColor));
    }
}

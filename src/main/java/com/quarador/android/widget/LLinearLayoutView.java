package com.quarador.android.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose background is a rounded state shape (see {@link LBackground}).
 */
public class LLinearLayoutView extends LinearLayout {

    public LLinearLayoutView(Context context) {
        super(context);
    }

    /** State colours (normal, pressed, focused, selected, disabled; {@link LBackground#NO_COLOR} = none), one corner radius, a stroke. */
    public void setBackgroundColor(int normal, int pressed, int focused, int selected, int disabled,
                                   float radius, int strokeWidth, int strokeColor) {
        setBackground(LBackground.create(normal, pressed, focused, selected, disabled, radius, strokeWidth, strokeColor));
    }

    /** As {@link #setBackgroundColor(int, int, int, int, int, float, int, int)} with eight corner radii. */
    public void setBackgroundColor2(int normal, int pressed, int focused, int selected, int disabled,
                                    float[] radii, int strokeWidth, int strokeColor) {
        setBackground(LBackground.create(normal, pressed, focused, selected, disabled, radii, strokeWidth, strokeColor));
    }
}

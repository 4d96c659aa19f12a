package com.quarador.android.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The state background the L-widgets draw: rounded shapes with one colour per state, in the order
 * normal, pressed, focused, selected, disabled. {@link #NO_COLOR} (-10) leaves a state without a
 * colour of its own.
 */
public class LBackground {

    public static final int NO_COLOR = -10;

    /** Corner radii as {@link GradientDrawable#setCornerRadii}: top-left, top-right, bottom-right, bottom-left, x/y each. */
    public static Drawable create(int normal, int pressed, int focused, int selected, int disabled,
                                  float[] radii, int strokeWidth, int strokeColor) {
        StateListDrawable drawable = new StateListDrawable();
        add(drawable, new int[]{android.R.attr.state_pressed}, pressed, radii, strokeWidth, strokeColor);
        add(drawable, new int[]{android.R.attr.state_focused}, focused, radii, strokeWidth, strokeColor);
        add(drawable, new int[]{android.R.attr.state_selected}, selected, radii, strokeWidth, strokeColor);
        add(drawable, new int[]{-android.R.attr.state_enabled}, disabled, radii, strokeWidth, strokeColor);
        add(drawable, new int[]{}, normal, radii, strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable create(int normal, int pressed, int focused, int selected, int disabled,
                                  float radius, int strokeWidth, int strokeColor) {
        return create(normal, pressed, focused, selected, disabled,
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, strokeWidth, strokeColor);
    }

    private static void add(StateListDrawable drawable, int[] state, int color, float[] radii, int strokeWidth, int strokeColor) {
        if (color == NO_COLOR) {
            return;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(radii);
        if (strokeWidth > 0) {
            shape.setStroke(strokeWidth, strokeColor);
        }
        drawable.addState(state, shape);
    }
}

/*
 * Draws a circle with an X inside it, in a stroke whose color and width can be changed at runtime;
 * each setter triggers a redraw.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LDelView extends View {

    private float strokeWidth = 3;
    private int paintColor = Color.parseColor("#AA000000");

    public LDelView(Context context) {
        this(context, null);
    }

    public LDelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        // A zero or negative width is replaced by 3 and kept in the field, so later draws use 3
        // too.
        if (strokeWidth <= 0) {
            strokeWidth = 3;
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // The width is used for both centre coordinates, so the drawing is centred vertically only
        // when the view is square.
        int centre = getWidth() / 2;
        int innerR = centre - (getWidth() / 5);
        // Circle radius is half the padded width minus 5px: width 100, no padding gives centre 50,
        // r 45 and an oval from 4 to 96.
        int r = (getWidth() - paddingLeft - paddingRight) / 2 - 5;
        RectF oval = new RectF(centre - r - 1, centre - r - 1, centre + r + 1, centre + r + 1);
        canvas.drawArc(oval, 0, 360, false, paint);

        // Offset of the X ends on each axis, placing them on a circle 8px inside the ring: r 45
        // gives 37 times 0.7071, about 26.2, so the lines run from about 23.8 to 76.2.
        float tempDLen = (float) ((r - 8) * (Math.sqrt(2) / 2));
        canvas.drawLine(centre - tempDLen, centre - tempDLen, centre + tempDLen, centre + tempDLen, paint);
        canvas.drawLine(centre - tempDLen, centre + tempDLen, centre + tempDLen, centre - tempDLen, paint);
    }
}

/*
 * Draws the filled share of its width from the left edge, clamping each setPercentage value first.
 * It keeps only that value, and each set requests a redraw.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar whose filled part is the given share (0 to 100) of its width.
 */
public class NavigationProgressLine extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percentage;

    public NavigationProgressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0x9C, 0xDB));
    }

    public void setPercentage(float percentage) {
        // Values out of range are clamped rather than rejected: 150 becomes 100, -5 becomes 0, and
        // NaN becomes 0.
        this.percentage = Float.isNaN(percentage) ? 0 : Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is scaled by the share, so 25 on a 400 px bar fills 100 px. The unfilled part
        // is left undrawn.
        canvas.drawRect(0, 0, getWidth() * percentage / 100f, getHeight(), paint);
    }
}

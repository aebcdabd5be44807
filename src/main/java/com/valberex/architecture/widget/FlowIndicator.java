/*
 * Draws a three-step progress bar: a line joining stations at 15%, 50% and 85% of the width, a
 * small dot at each station, and a ring around the station chosen by setProgressIndex.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.widget.BaseCustomWidget;

public class FlowIndicator extends BaseCustomWidget {
    private int progressIndex = 0;
    /**
     * Shared by the line, the dots and the ring; onDraw switches its style between fill and
     * stroke, so the drawing order matters.
     */
    private final Paint paint;
    private final Paint backgroundPaint;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.theme_light_accent_color));
        paint.setStrokeWidth(0.8f * density);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Utils.getWindowBackgroundColor(context));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 200 and height 30 give stations at x 30, 100 and 170 on y 15. Circles in
        // the window background colour with radius 15 cover the line around each station, the dots
        // have radius 2 and the ring has radius 10.
        float left = 0.15f * canvas.getWidth();
        float half = canvas.getWidth() / 2f;
        float right = canvas.getWidth() - left;
        float mid = canvas.getHeight() / 2;
        canvas.drawLine(0 + left, mid, right, mid, paint);

        canvas.drawCircle(left, mid, canvas.getHeight() / 2f, backgroundPaint);
        canvas.drawCircle(half, mid, canvas.getHeight() / 2f, backgroundPaint);
        canvas.drawCircle(right, mid, canvas.getHeight() / 2f, backgroundPaint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(left, mid, canvas.getHeight() / 15f, paint);
        canvas.drawCircle(half, mid, canvas.getHeight() / 15f, paint);
        canvas.drawCircle(right, mid, canvas.getHeight() / 15f, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Indexes other than 0, 1 and 2 draw no ring.
        switch (progressIndex) {
            case 0:
                canvas.drawCircle(left, mid, canvas.getHeight() / 3f, paint);
                break;
            case 1:
                canvas.drawCircle(half, mid, canvas.getHeight() / 3f, paint);
                break;
            case 2:
                canvas.drawCircle(right, mid, canvas.getHeight() / 3f, paint);
                break;
        }
    }

    public void setProgressIndex(int index) {
        this.progressIndex = index;
        invalidate();
    }
}

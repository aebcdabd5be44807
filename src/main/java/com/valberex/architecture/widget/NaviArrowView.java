/*
 * Draws a turn arrow and keeps only the angle and the roundabout flag between calls. setAngle
 * turns the maneuver data into those two values and requests a redraw. onDraw then draws around
 * the view's centre, scaled to the shorter side. The arrow is drawn pointing up and rotated
 * clockwise by the angle, so 0 means straight on and 90 points right.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The next-turn arrow: an arrow turned by the maneuver angle (degrees, right positive), drawn on a
 * circle for a roundabout.
 */
public class NaviArrowView extends View {
    /**
     * Shared by the circle, drawn in stroke style, and the arrow, drawn in fill style; onDraw
     * switches the style before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private int angle;
    private boolean roundabout;

    public NaviArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
    }

    public void setAngle(int angle, String maneuverViewType, String maneuverViewModifier, Double roundaboutAngle, String drivingSide) {
        // Any type containing "roundabout" or "rotary" counts, so longer type names match too; a
        // null type is never a roundabout.
        this.roundabout = maneuverViewType != null && (maneuverViewType.contains("roundabout") || maneuverViewType.contains("rotary"));
        // On a roundabout with a non-zero exit angle, that angle replaces the given one. It is
        // negated unless the driving side is "left". Example: exit angle 90 on the right gives
        // -90, an arrow pointing left. A null or zero exit angle falls back to the plain angle.
        this.angle = roundabout && roundaboutAngle != null && roundaboutAngle != 0
                ? (int) Math.round("left".equals(drivingSide) ? roundaboutAngle : -roundaboutAngle) : angle;
        invalidate();
    }

    public int getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // s is half the shorter side: on a 200 by 120 view, s is 60, so the arrow spans 120 px and
        // the circle has a radius of 21 px.
        float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 2f;
        canvas.save();
        canvas.translate(w / 2f, h / 2f);
        if (roundabout) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0, 0, s * 0.35f, paint);
        }
        // The rotation comes after the circle, which is round and needs none, and the
        // canvas.restore call undoes it for the next frame.
        canvas.rotate(angle);
        paint.setStyle(Paint.Style.FILL);
        arrow.reset();
        // The tip is at the top edge and the shaft ends at the bottom edge. The head spans from
        // -0.5s to 0.5s and the shaft from -0.18s to 0.18s.
        arrow.moveTo(0, -s);
        arrow.lineTo(s * 0.5f, -s * 0.4f);
        arrow.lineTo(s * 0.18f, -s * 0.4f);
        arrow.lineTo(s * 0.18f, s);
        arrow.lineTo(-s * 0.18f, s);
        arrow.lineTo(-s * 0.18f, -s * 0.4f);
        arrow.lineTo(-s * 0.5f, -s * 0.4f);
        arrow.close();
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}

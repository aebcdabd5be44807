/*
 * setRouteData stores parallel arrays indexed by route point and clears any highlight. onDraw
 * scales the heights to the view and overlays the speeds scaled to their maximum. xOf spaces
 * points evenly across the width. A touch maps its x back to the nearest index, draws a vertical
 * marker there and sends that point's position and samples to the listener. The touch only reports
 * when the highlighted index changes.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.trip.RouteGraphPoint;
import com.valberex.architecture.component.shared.LatLng;

import java.util.List;

/**
 * Height profile of a trip (filled) with its speed (line) along the route's points. Touching the
 * graph picks the nearest point and reports it with the samples recorded there.
 */
public class TripGraphView extends View {

    public interface TripGraphListener {
        void onTripPointHighlighted(RouteGraphPoint routeGraphPoint);
    }

    private final Paint heightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: onDraw and onTouchEvent read its length without a check, so a null input is
     * replaced by an empty array.
     */
    private int[] heights = new int[0];
    private Double[] speeds;
    private Integer[] socs;
    private Double[] torques;
    private Double[] cadences;
    private List<LatLng> latLngs;
    private String heightUnit;
    private boolean previewOnly;
    /**
     * -1 means no point is highlighted, and no marker is drawn.
     */
    private int highlighted = -1;
    private TripGraphListener listener;

    public TripGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        heightPaint.setColor(context.getResources().getColor(R.color.trip_graph_height));
        heightPaint.setStyle(Paint.Style.FILL);
        speedPaint.setColor(context.getResources().getColor(R.color.trip_graph_speed));
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(3);
        highlightPaint.setColor(context.getResources().getColor(R.color.trip_graph_highlight));
        highlightPaint.setStrokeWidth(3);
    }

    /**
     * Heights are in the user's short distance unit; the arrays run in step with the points. A
     * preview graph takes no touches.
     */
    public void setRouteData(int[] heights, Double[] speeds, Integer[] socs, Double[] torques, Double[] cadences, List<LatLng> latLngs, String heightUnit, boolean previewOnly) {
        this.heights = heights != null ? heights : new int[0];
        this.speeds = speeds;
        this.socs = socs;
        this.torques = torques;
        this.cadences = cadences;
        this.latLngs = latLngs;
        this.heightUnit = heightUnit;
        this.previewOnly = previewOnly;
        // Clears the highlight, so an index from an older, longer route cannot reach the new
        // arrays.
        this.highlighted = -1;
        invalidate();
    }

    public void setListener(TripGraphListener listener) {
        this.listener = listener;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    private float xOf(int index) {
        // Spreads points over 0 to width-1. Example: width 101 with 5 points puts index 2 at x 50.
        // A single point sits in the centre, avoiding a division by zero.
        return heights.length < 2 ? getWidth() / 2f : index * (getWidth() - 1f) / (heights.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width happens before layout; drawing is skipped then, as well as with no data.
        if (heights.length == 0 || getWidth() == 0) {
            return;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int h : heights) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        // At least 1, so a flat route does not divide by zero; all its points then sit on the
        // lowest line.
        float span = Math.max(1, max - min);
        float height = getHeight();
        Path area = new Path();
        area.moveTo(0, height);
        for (int i = 0; i < heights.length; i++) {
            // The lowest height maps to 90% down and the highest to 10% down. Example: view height
            // 200 and heights from 100 to 300 put a height of 200 at y = 200 - 80 - 20 = 100.
            area.lineTo(xOf(i), height - (heights[i] - min) / span * height * 0.8f - height * 0.1f);
        }
        // Drops back to the bottom at the last point, so the fill closes along the bottom edge.
        area.lineTo(xOf(heights.length - 1), height);
        area.close();
        canvas.drawPath(area, heightPaint);
        if (speeds != null && speeds.length > 1) {
            // Starts at 1 and counts nulls as 0, so all-zero or all-null speeds still divide
            // safely and draw along the bottom edge.
            double top = 1;
            for (Double s : speeds) {
                top = Math.max(top, s != null ? s : 0);
            }
            Path line = new Path();
            // Stops at the shorter array, because xOf spaces points by the number of heights.
            for (int i = 0; i < speeds.length && i < heights.length; i++) {
                // The fastest sample reaches 10% below the top. For example, half of the top speed
                // on a 200 px view sits at y 110.
                float y = (float) (height - (speeds[i] != null ? speeds[i] : 0) / top * height * 0.9);
                if (i == 0) {
                    line.moveTo(xOf(i), y);
                } else {
                    line.lineTo(xOf(i), y);
                }
            }
            canvas.drawPath(line, speedPaint);
        }
        // Drawn last, so the marker lies over both the fill and the speed line.
        if (highlighted >= 0) {
            canvas.drawLine(xOf(highlighted), 0, xOf(highlighted), height, highlightPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no route positions there is nothing to report, so the event goes to the default
        // handling, like a preview.
        if (previewOnly || heights.length == 0 || latLngs == null || latLngs.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Inverts xOf and rounds to the nearest point. Example: width 101, 5 points and x 60 give
        // 60 / 100 * 4 = 2.4, which becomes index 2.
        int index = heights.length < 2 ? 0 : Math.round(event.getX() / Math.max(1f, getWidth() - 1f) * (heights.length - 1));
        // Clamped to both the heights and the positions, so a finger beyond either edge, or
        // positions shorter than the heights, still gives a valid index.
        index = Math.max(0, Math.min(Math.min(heights.length, latLngs.size()) - 1, index));
        // Drags within one point do not redraw or call the listener again.
        if (index != highlighted) {
            highlighted = index;
            invalidate();
            if (listener != null) {
                // The samples come through at, so arrays that are missing or shorter than the
                // heights yield null instead of failing.
                listener.onTripPointHighlighted(new RouteGraphPoint(latLngs.get(index), at(socs, index), at(speeds, index),
                        at(torques, index), at(cadences, index), heights[index]));
            }
        }
        // Returns true for every event taken here, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * Returns null when the array is missing or ends before the index; a null stored entry also
     * comes back as null.
     */
    private static Number at(Number[] values, int index) {
        return values != null && index < values.length ? values[index] : null;
    }
}

package com.valberex.architecture.view.navigationinfo;

import android.content.Context;
import android.widget.TextView;

import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.view.BaseView;

import java.util.Locale;

/**
 * One page of the route choice: the route's length, estimated ride time and ascent, and the
 * start button (bStart, wired by the pager adapter).
 */
public class RouteInfoViewPagerItem extends BaseView {

    TextView tvRouteDistance;
    TextView tvRouteDuration;
    TextView tvRouteAscent;

    private RouteDetails routeDetails;

    public RouteInfoViewPagerItem(Context context) {
        super(context);
    }

    public void setData(RouteDetails routeDetails) {
        this.routeDetails = routeDetails;
        tvRouteDistance.setText(String.format(Locale.getDefault(), "%.1f km", routeDetails.getDistance() / 1000));
        tvRouteDuration.setText(String.format(Locale.getDefault(), "%d min", Math.round(routeDetails.getEstimatedTime() / 60f)));
        tvRouteAscent.setText(String.format(Locale.getDefault(), "%d m", routeDetails.getAscent()));
    }

    public RouteDetails getRouteDetails() {
        return routeDetails;
    }
}

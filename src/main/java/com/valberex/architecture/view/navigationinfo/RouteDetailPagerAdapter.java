/*
 * Pager adapter over prebuilt route views that wires each page's bStart button to a single
 * onStartClicked callback whenever that page is instantiated. The superclass supplies the view for
 * each position. Every such view must contain bStart, since its listener is set without a null
 * check.
 */
package com.valberex.architecture.view.navigationinfo;

import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.BaseViewViewPagerAdapter;
import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;

import java.util.List;

public class RouteDetailPagerAdapter extends BaseViewViewPagerAdapter {
    private final RouteDetailPagerAdapterListener routeDetailPagerAdapterListener;

    public RouteDetailPagerAdapter(List<BaseView> views, RouteDetailPagerAdapterListener routeDetailPagerAdapterListener) {
        super(views);
        this.routeDetailPagerAdapterListener = routeDetailPagerAdapterListener;
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        View inflatedView = super.instantiateItem(collection, position);
        // The click carries no page position, and re-instantiating a page sets its listener again,
        // replacing the earlier one.
        inflatedView.findViewById(R.id.bStart).setOnClickListener(v -> routeDetailPagerAdapterListener.onStartClicked());

        return inflatedView;
    }

    public interface RouteDetailPagerAdapterListener {
        void onStartClicked();
    }
}

/*
 * Builds a route info page in code and binds its views. build constructs the page, registers it
 * for view binding, and then calls onFinishInflate itself. That call inflates the page layout into
 * the view and hands the view to the notifier, so onViewChanged can look up the three text fields
 * before afterViews runs. setData on the parent writes to those fields, so call it only on an
 * instance returned by build.
 */
package com.valberex.architecture.view.navigationinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteInfoViewPagerItem_
        extends RouteInfoViewPagerItem
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RouteInfoViewPagerItem_(Context context) {
        super(context);
        init_();
    }

    public static RouteInfoViewPagerItem build(Context context) {
        RouteInfoViewPagerItem_ instance = new RouteInfoViewPagerItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated and bound twice if the framework also
        // calls onFinishInflate after build has.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_route_info_pager_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's own notifier the current one while the view registers as a listener,
        // then restores the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvRouteDistance = (TextView) hasViews.internalFindViewById(R.id.tvRouteDistance);
        tvRouteDuration = (TextView) hasViews.internalFindViewById(R.id.tvRouteDuration);
        tvRouteAscent = (TextView) hasViews.internalFindViewById(R.id.tvRouteAscent);
        afterViews();
    }
}

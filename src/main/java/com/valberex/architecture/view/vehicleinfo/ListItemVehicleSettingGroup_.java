/*
 * Builds one settings row in two stages. The constructor runs init_, which registers this view on
 * its own notifier and calls afterInject. Then build calls onFinishInflate, which inflates the row
 * layout into the view once and fires the notifier. That calls onViewChanged, which binds tvTitle
 * and tvValue and runs afterViews. The parent's setTitle and setValue need those views, so use
 * them only on an instance from build or from an inflated layout.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the settings row layout and binds its views.
 */
public final class ListItemVehicleSettingGroup_ extends ListItemVehicleSettingGroup implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate call from inflating the layout again and adding a duplicate
     * set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListItemVehicleSettingGroup_(Context context) {
        super(context);
        init_();
    }

    public static ListItemVehicleSettingGroup build(Context context) {
        ListItemVehicleSettingGroup_ instance = new ListItemVehicleSettingGroup_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_vehicle_setting_group_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own while this view registers.
        // The earlier notifier is then put back, so a view still being built around this one keeps
        // its own registration target.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups return null if the layout lacks the id, and then the setters fail.
        this.tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        this.tvValue = ((TextView) hasViews.internalFindViewById(R.id.tvValue));
        afterViews();
    }
}

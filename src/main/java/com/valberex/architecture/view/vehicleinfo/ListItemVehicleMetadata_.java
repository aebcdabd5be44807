/*
 * Creates metadata rows from code. build constructs the row, whose constructor registers it with a
 * fresh OnViewChangedNotifier, then calls onFinishInflate to inflate the row layout into it once.
 * Inflation fires the notifier, which calls onViewChanged to look up the child views by id, store
 * them in the inherited fields and run afterViews, so setData works only after build returns.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListItemVehicleMetadata_
    extends ListItemVehicleMetadata
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListItemVehicleMetadata_(Context context) {
        super(context);
        init_();
    }

    public static ListItemVehicleMetadata build(Context context) {
        ListItemVehicleMetadata_ instance = new ListItemVehicleMetadata_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation, which would add the layout's children again, when the
        // framework also calls onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_vehicle_info_metadata_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this row's own and then restored, so the
        // registration lands on this instance's notifier without disturbing any other view.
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
        tvVersion = ((TextView) hasViews.internalFindViewById(R.id.tvVersion));
        tvVersionName = ((TextView) hasViews.internalFindViewById(R.id.tvVersionName));
        metadata_info_icon = ((ImageView) hasViews.internalFindViewById(R.id.metadata_info_icon));
        afterViews();
    }
}

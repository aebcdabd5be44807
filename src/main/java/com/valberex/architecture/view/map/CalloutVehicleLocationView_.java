/*
 * Subclass of the callout view that inflates its layout and binds its widgets and click handlers
 * through the AndroidAnnotations view-notifier mechanism. The constructor runs init_, which
 * registers this view as a listener on its own notifier and then calls afterInject. build
 * constructs an instance and calls onFinishInflate by hand. That call inflates the callout layout
 * into the view once and fires the notifier. The notifier then runs onViewChanged, which looks up
 * the widgets, attaches the click listeners and finally calls afterViews.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.widget.CircleNetworkImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalloutVehicleLocationView_
        extends CalloutVehicleLocationView
        implements HasViews, OnViewChangedListener {

    /**
     * This flag makes inflation and binding happen only once, even if onFinishInflate is called
     * again after build has already called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CalloutVehicleLocationView_(Context context,
                                       CalloutVehicleLocationView.VehicleLocationCalloutViewListener
                                               listener) {
        super(context, listener);
        init_();
    }

    /**
     * Use this factory rather than the bare constructor: the constructor does not inflate, so the
     * widget fields stay null until onFinishInflate runs.
     */
    public static CalloutVehicleLocationView build(Context context,
                                                   CalloutVehicleLocationView.VehicleLocationCalloutViewListener
                                                           listener) {
        CalloutVehicleLocationView_ instance =
                new CalloutVehicleLocationView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_vehicle_location_callout_view,
                    this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the static register call below attach to this
        // view. Restoring the previous notifier afterwards hands the static slot back to whatever
        // held it before.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterInject runs before inflation, so the widget fields are still null at this point.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivVehicleImage = (CircleNetworkImageView) hasViews.internalFindViewById(R.id.ivVehicleImage);
        tvLastMoved = (TextView) hasViews.internalFindViewById(R.id.tvLastMoved);
        View view_bRefresh = hasViews.internalFindViewById(R.id.bRefresh);
        // The null checks let the layout leave out any clickable view without failing;
        // ivVehicleImage and tvLastMoved get no such check.
        if (view_bRefresh != null) {
            view_bRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalloutVehicleLocationView_.this.bRefreshClicked();
                }
            });
        }
        View view_llLastMovedHolder =
                hasViews.internalFindViewById(R.id.llLastMovedHolder);
        if (view_llLastMovedHolder != null) {
            view_llLastMovedHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalloutVehicleLocationView_.this.llLastMovedHolderClicked();
                }
            });
        }
        View view_mapPin = hasViews.internalFindViewById(R.id.mapPin);
        if (view_mapPin != null) {
            view_mapPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalloutVehicleLocationView_.this.mapPinClicked();
                }
            });
        }
        // afterViews runs last, after every field and listener above has been set.
        afterViews();
    }
}

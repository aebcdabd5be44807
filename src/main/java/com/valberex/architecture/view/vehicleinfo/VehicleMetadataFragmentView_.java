/*
 * Subclass of VehicleMetadataFragmentView that runs the AndroidAnnotations setup hooks. The
 * constructor injects the adapter and runs afterInject while this view's own notifier is
 * installed. The first onFinishInflate then broadcasts through that notifier, so onViewChanged can
 * look up the list view and run afterViews. build creates an instance and calls the inflation step
 * directly, so views made in code get the same setup as views inflated from XML.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleMetadataFragmentView_
    extends VehicleMetadataFragmentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the view lookup and afterViews run only on the first onFinishInflate, even when that
     * method is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VehicleMetadataFragmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VehicleMetadataFragmentView build(Context context, AttributeSet attrs) {
        VehicleMetadataFragmentView_ instance = new VehicleMetadataFragmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier for the duration of init so the registration below lands
        // on it; the previous notifier is put back at the end so later setups are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_) ;
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is assigned before afterInject so that hook can already use it.
        metadataListAdapter = MetadataListAdapter_.getInstance_(getContext(), null);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public  <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // lvVersions is assigned before afterViews so that hook sees the bound list.
        lvVersions = (ListView) hasViews.internalFindViewById(R.id.lvVersions);
        afterViews();
    }

}

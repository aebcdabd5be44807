/*
 * Binds InsuranceView to the children of the layout it is declared in. The constructor registers
 * the view with its own notifier, and the first onFinishInflate triggers onViewChanged. That
 * method stores the seven widget fields, wires five buttons through the onClick helper, and then
 * runs afterViews so the toolbar is set up only after the views exist.
 */
package com.valberex.architecture.view.insurance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Root of view_insurance: binds the children declared in that layout and their clicks, then calls
 * afterViews.
 */
public final class InsuranceView_
    extends InsuranceView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so binding and afterViews happen only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InsuranceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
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
        // This view's notifier is current only while it registers and afterInject runs; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Looks up id among the children and, if found, makes a click on it run handler. A missing
     * view is skipped without error.
     */
    private void onClick(HasViews hasViews, int id, final Runnable handler) {
        View view = hasViews.internalFindViewById(id);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.run();
                }
            });
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        vfInsurance = hasViews.internalFindViewById(R.id.vfInsurance);
        ivVehicle = hasViews.internalFindViewById(R.id.ivVehicle);
        tvInsuranceStatus = hasViews.internalFindViewById(R.id.tvInsuranceStatus);
        pbInsurance = hasViews.internalFindViewById(R.id.pbInsurance);
        // bCheckItOut and bProlong are stored for the visibility changes in the state methods and
        // are also wired as buttons below.
        bCheckItOut = hasViews.internalFindViewById(R.id.bCheckItOut);
        bProlong = hasViews.internalFindViewById(R.id.bProlong);
        onClick(hasViews, R.id.bPairVehicle, InsuranceView_.this::bPairVehicleClicked);
        onClick(hasViews, R.id.bCheckItOut, InsuranceView_.this::bCheckItOutClicked);
        onClick(hasViews, R.id.bProlong, InsuranceView_.this::bProlongClicked);
        onClick(hasViews, R.id.bMakeClaim, InsuranceView_.this::bMakeClaimClicked);
        onClick(hasViews, R.id.bContactSupport, InsuranceView_.this::bContactSupportClicked);
        // Runs last so afterViews sees the bound toolbar.
        afterViews();
    }

}

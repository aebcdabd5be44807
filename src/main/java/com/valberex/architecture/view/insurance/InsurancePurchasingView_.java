/*
 * Binds the insurance purchase screen. On the first onFinishInflate, the notifier calls
 * onViewChanged. That method stores the package seek bar and buttons, price text, card entry
 * fields, terms checkbox, content flipper and personal detail fields into fields of
 * InsurancePurchasingView. It then wires the pay, proceed and continue buttons and finally runs
 * afterViews. The layout inflater is fetched in init_ before afterInject, so it is set before any
 * of this happens.
 */
package com.valberex.architecture.view.insurance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Root of view_insurance_purchasing: gets the layout inflater, binds the children declared in that
 * layout and the pay, proceed and continue clicks, then calls afterViews.
 */
public final class InsurancePurchasingView_
    extends InsurancePurchasingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so later calls only reach the superclass and never rebind
     * fields or run afterViews again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InsurancePurchasingView_(Context context, AttributeSet attrs) {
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
        // Makes this view's notifier current for the registration below; the previous one is
        // restored as the last step of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Obtained before afterInject runs, so the layoutInflater field is already set when that
        // hook and afterViews execute.
        this.layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is chosen by the receiving field, so a child of a different type fails
        // with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        packageSeekbar = hasViews.internalFindViewById(R.id.packageSeekbar);
        tvPricePerMonth = hasViews.internalFindViewById(R.id.tvPricePerMonth);
        bPayNow = hasViews.internalFindViewById(R.id.bPayNow);
        cc_number = hasViews.internalFindViewById(R.id.cc_number);
        cc_cvc = hasViews.internalFindViewById(R.id.cc_cvc);
        cc_month = hasViews.internalFindViewById(R.id.cc_month);
        cc_year = hasViews.internalFindViewById(R.id.cc_year);
        cc_holder_name = hasViews.internalFindViewById(R.id.cc_holder_name);
        cc_type_icon = hasViews.internalFindViewById(R.id.cc_type_icon);
        cbTermsAndConditions = hasViews.internalFindViewById(R.id.cbTermsAndConditions);
        vfContent = hasViews.internalFindViewById(R.id.vfContent);
        bContinueFromDetailsForm = hasViews.internalFindViewById(R.id.bContinueFromDetailsForm);
        bPackage1 = hasViews.internalFindViewById(R.id.bPackage1);
        bPackage2 = hasViews.internalFindViewById(R.id.bPackage2);
        bPackage3 = hasViews.internalFindViewById(R.id.bPackage3);
        tvBluetoothId = hasViews.internalFindViewById(R.id.tvBluetoothId);
        tvVehicleName = hasViews.internalFindViewById(R.id.tvVehicleName);
        etName = hasViews.internalFindViewById(R.id.etName);
        etAddress = hasViews.internalFindViewById(R.id.etAddress);
        etEmail = hasViews.internalFindViewById(R.id.etEmail);
        // bPayNow is kept as a field and also gets the click handler. A null lookup skips only the
        // handler, leaving the field null.
        if (bPayNow != null) {
            bPayNow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    InsurancePurchasingView_.this.bPayNowClicked();
                }
            });
        }
        // The proceed button is only wired for clicks, not stored in a field.
        View bProceedFromPackages = hasViews.internalFindViewById(R.id.bProceedFromPackages);
        if (bProceedFromPackages != null) {
            bProceedFromPackages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    InsurancePurchasingView_.this.bProceedFromPackagesClicked();
                }
            });
        }
        if (bContinueFromDetailsForm != null) {
            bContinueFromDetailsForm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    InsurancePurchasingView_.this.bContinueFromDetailsFormClicked();
                }
            });
        }
        // Runs after every field and click handler above is set, so afterViews may use any of
        // them.
        afterViews();
    }

}

/*
 * Shows a vehicle's insurance status. A ViewFlipper switches between a pair-vehicle child and an
 * insurance child. Within the insurance child, the status text, progress bar and the check-it-out
 * and prolong buttons are put into one of three states: loading, no insurance, or active with a
 * date range. Clicks are forwarded to a listener set with setListener, and the vehicle image is
 * loaded from a URL.
 */
package com.valberex.architecture.view.insurance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.NetworkImageView;
import com.valberex.architecture.R;
import com.valberex.architecture.component.insurance.fragment.InsuranceFragmentPresenter;
import com.valberex.architecture.component.insurance.fragment.InsuranceViewListener;
import com.valberex.architecture.view.BaseView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The vehicle's insurance status with its actions; asks to pair a vehicle first when there is
 * none.
 */
public class InsuranceView extends BaseView implements InsuranceFragmentPresenter {

    /**
     * Child indices of vfInsurance, used by showPairVehicleView and showInsuranceView; they must
     * match the order of the flipper's children in the layout.
     */
    private static final int CHILD_PAIR_VEHICLE = 0;
    private static final int CHILD_INSURANCE = 1;

    Toolbar toolbar;
    ViewFlipper vfInsurance;
    NetworkImageView ivVehicle;
    TextView tvInsuranceStatus;
    ProgressBar pbInsurance;
    View bCheckItOut;
    View bProlong;

    private InsuranceViewListener listener;

    public InsuranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(InsuranceViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // isInEditMode is true when the view is rendered by layout tools, and the toolbar setup is
        // skipped there.
        if (isInEditMode()) {
            return;
        }
        // The up callback reads listener only when it fires, so setListener may come after
        // afterViews but must come before the first up click.
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> listener.onUpClicked());
    }

    void bPairVehicleClicked() {
        listener.onPairVehicleClicked();
    }

    void bCheckItOutClicked() {
        listener.onCheckItOutClicked();
    }

    void bProlongClicked() {
        listener.onProlongInsuranceClicked();
    }

    void bMakeClaimClicked() {
        listener.onMakeClaimClicked();
    }

    void bContactSupportClicked() {
        listener.onContactSupportClicked();
    }

    @Override
    public void showLoading() {
        // Each of the three state methods sets all four status widgets. This means switching
        // between loading, none and active in any order leaves no button or spinner from a
        // previous state showing.
        pbInsurance.setVisibility(View.VISIBLE);
        tvInsuranceStatus.setText(R.string.text_insurance_loading);
        bCheckItOut.setVisibility(View.GONE);
        bProlong.setVisibility(View.GONE);
    }

    @Override
    public void showNoInsurance() {
        pbInsurance.setVisibility(View.GONE);
        tvInsuranceStatus.setText(R.string.text_insurance_none);
        bCheckItOut.setVisibility(View.VISIBLE);
        bProlong.setVisibility(View.GONE);
    }

    @Override
    public void showInsuranceStatus(Date startingDate, Date expirationDate) {
        // Medium date style in the default locale. Both dates are formatted with it and passed as
        // the two format arguments of text_insurance_active.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        pbInsurance.setVisibility(View.GONE);
        tvInsuranceStatus.setText(getContext().getString(R.string.text_insurance_active, format.format(startingDate), format.format(expirationDate)));
        bCheckItOut.setVisibility(View.GONE);
        bProlong.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVehicleInfo(String imageUrl) {
        // The image loader comes from BaseView for this context; imageUrl is passed to the
        // NetworkImageView unchanged.
        ivVehicle.setImageUrl(imageUrl, getImageLoader(getContext()));
    }

    @Override
    public void showInsuranceView() {
        vfInsurance.setDisplayedChild(CHILD_INSURANCE);
    }

    @Override
    public void showPairVehicleView() {
        vfInsurance.setDisplayedChild(CHILD_PAIR_VEHICLE);
    }
}

package com.valberex.architecture.component.insurance.fragment;

public interface InsuranceViewListener {
    void onPairVehicleClicked();

    void onCheckItOutClicked();

    /**
     * True when up was handled inside the insurance screens.
     */
    boolean onUpClicked();

    void onMakeClaimClicked();

    void onContactSupportClicked();

    void onProlongInsuranceClicked();
}

/*
 * States the insurance screen can show: loading, no insurance, an active period with its dates,
 * vehicle info, and the pairing prompt.
 */
package com.valberex.architecture.component.insurance.fragment;

import java.util.Date;

public interface InsuranceFragmentPresenter {
    void showLoading();

    void showNoInsurance();

    void showInsuranceStatus(Date startingDate, Date expirationDate);

    void showVehicleInfo(String imageUrl);

    void showInsuranceView();

    void showPairVehicleView();
}

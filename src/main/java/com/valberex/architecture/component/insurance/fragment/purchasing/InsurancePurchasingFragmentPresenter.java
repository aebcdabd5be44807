/*
 * Screen operations for buying insurance: the package list, the details and card forms, vehicle
 * and user info, and purchase progress, errors and success.
 */
package com.valberex.architecture.component.insurance.fragment.purchasing;

import com.valberex.architecture.component.insurance.domain.VehicleInsurancePackage;

import java.util.List;

public interface InsurancePurchasingFragmentPresenter {
    void showCardDetailsForm();

    void showDetailsForm();

    void showPackageView();

    /**
     * selected marks which of the listed packages is shown as chosen.
     */
    void showPackages(List<VehicleInsurancePackage> packages, VehicleInsurancePackage selected);

    void showVehicleInfo(String name, String bluetoothId);

    void showUserInfo(String name, String email);

    /**
     * Offers paying for the chosen package once the details form is done, the other path leading
     * to payment details instead.
     */
    void showPayNowButtonAfterDetailsForm(VehicleInsurancePackage selected);

    void showPaymentDetailsButtonAfterDetailsForm();

    void notifyPaymentError(String message);

    void showBuyingProgress();

    void hideBuyingProgress();

    void showBuyingSuccessDialog();
}

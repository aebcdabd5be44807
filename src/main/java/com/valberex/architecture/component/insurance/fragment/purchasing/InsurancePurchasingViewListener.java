/*
 * User actions in the insurance purchase flow: choosing a package, filling details, entering card
 * data, and confirming the purchase.
 */
package com.valberex.architecture.component.insurance.fragment.purchasing;

import com.everypay.sdk.model.Card;

public interface InsurancePurchasingViewListener {
    /**
     * Receives the entered card together with a device information string.
     */
    void onInfoCompleted(Card card, String deviceInfo);

    void onPackageChosen();

    void onDetailsFilled();

    void onPaymentPackageSelected(int index);

    void onPurchaseConfirmationClicked();
}

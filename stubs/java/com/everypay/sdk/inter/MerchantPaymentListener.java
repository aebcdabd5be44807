// Stand-in for the EveryPay SDK (com.everypay.sdk): result of the merchant-payment step.
package com.everypay.sdk.inter;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;

public interface MerchantPaymentListener {
    void onMerchantPaymentSucceed(MerchantPaymentResponseData response);

    void onMerchantPaymentFailure(EveryPayError error);
}

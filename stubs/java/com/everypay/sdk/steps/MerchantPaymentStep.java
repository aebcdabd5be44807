// Stand-in for the EveryPay SDK (com.everypay.sdk): the step in which the app pays with the card token.
package com.everypay.sdk.steps;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.inter.MerchantPaymentListener;

public abstract class MerchantPaymentStep {
    public abstract void run(String apiVersion, EveryPay everyPay, String hmac, EveryPayTokenResponseData token, MerchantPaymentListener listener);
}

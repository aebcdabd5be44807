// Stand-in for the EveryPay SDK (com.everypay.sdk): the merchant's answer to a payment.
package com.everypay.sdk.api.responsedata;

public class MerchantPaymentResponseData {
    public String status;

    public MerchantPaymentResponseData(String status) {
        this.status = status;
    }
}

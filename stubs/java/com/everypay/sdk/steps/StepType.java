// Stand-in for the EveryPay SDK (com.everypay.sdk): the steps of a payment flow.
package com.everypay.sdk.steps;

public enum StepType {
    MERCHANT_PARAMS_RETRIEVAL,
    CARD_TOKEN_RETRIEVAL,
    MERCHANT_PAYMENT
}

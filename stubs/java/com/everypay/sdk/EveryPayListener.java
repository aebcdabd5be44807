// Stand-in for the EveryPay SDK (com.everypay.sdk): the callbacks of a payment flow.
package com.everypay.sdk;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.steps.StepType;

public interface EveryPayListener {
    void stepStarted(StepType step);

    void stepSuccess(StepType step);

    void fullSuccess(MerchantPaymentResponseData responseData);

    void stepFailure(StepType step, EveryPayError error);
}

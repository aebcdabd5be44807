// Stand-in for the EveryPay SDK (com.everypay.sdk): result of the merchant-params step.
package com.everypay.sdk.inter;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantParamsResponseData;

public interface MerchantParamsListener {
    void onMerchantParamsSucceed(MerchantParamsResponseData params);

    void onMerchantParamsFailure(EveryPayError error);
}

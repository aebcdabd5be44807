// Stand-in for the EveryPay SDK (com.everypay.sdk): the step in which the app gets its merchant parameters.
package com.everypay.sdk.steps;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.inter.MerchantParamsListener;

public abstract class MerchantParamsStep {
    public abstract void run(String apiVersion, EveryPay everyPay, String accountName, String deviceInfo, MerchantParamsListener listener);
}

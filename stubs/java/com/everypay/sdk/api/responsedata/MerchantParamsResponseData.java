// Stand-in for the EveryPay SDK (com.everypay.sdk): the merchant's signed payment parameters (parsed from the
// merchant backend's JSON).
package com.everypay.sdk.api.responsedata;

public class MerchantParamsResponseData {
    public String apiUsername;
    public String accountId;
    public String orderReference;
    public String nonce;
    public String timestamp;
    public String hmac;
}

// Stand-in for the EveryPay SDK (com.everypay.sdk): the card token the billing gateway issues.
package com.everypay.sdk.api.responsedata;

public class EveryPayTokenResponseData {
    private final String token;

    public EveryPayTokenResponseData(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

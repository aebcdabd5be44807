// Stand-in for the EveryPay SDK (com.everypay.sdk): an error of a payment step.
package com.everypay.sdk.api;

public class EveryPayError extends Exception {
    private final int code;

    public EveryPayError() {
        this(0, "Payment failed");
    }

    public EveryPayError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

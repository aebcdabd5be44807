// Stand-in for the EveryPay SDK (com.everypay.sdk): a card that does not validate.
package com.everypay.sdk.model;

public class CardError extends Exception {
    public CardError(String message) {
        super(message);
    }
}

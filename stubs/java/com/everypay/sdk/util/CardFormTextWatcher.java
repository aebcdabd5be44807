// Stand-in for the EveryPay SDK (com.everypay.sdk): copies a card-form field into the Card as it is typed.
package com.everypay.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.everypay.sdk.model.Card;

public class CardFormTextWatcher implements TextWatcher {
    private final EditText field;
    private final Card card;
    private final String fieldName;

    public CardFormTextWatcher(EditText field, Card card, String fieldName) {
        this.field = field;
        this.card = card;
        this.fieldName = fieldName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Reflect.setString(card, "set" + fieldName, s.toString());
    }
}

// Stand-in for the EveryPay SDK (com.everypay.sdk): the card typed into the form. Fields are set by name through
// Reflect ("set" + field name); validateCard checks them the way a card form does (Luhn number, CVC, expiry).
package com.everypay.sdk.model;

import android.content.Context;

import com.valberex.architecture.R;

import java.util.Calendar;

public class Card {

    public enum CardType {
        VISA(R.drawable.ep_card_visa),
        MASTERCARD(R.drawable.ep_card_mastercard),
        UNKNOWN(-1);

        private final int iconId;

        CardType(int iconId) {
            this.iconId = iconId;
        }

        public int getIconId() {
            return iconId;
        }
    }

    private String name;
    private String number;
    private String cvc;
    private String expMonth;
    private String expYear;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public CardType getType() {
        if (number == null || number.isEmpty()) {
            return CardType.UNKNOWN;
        }
        if (number.startsWith("4")) {
            return CardType.VISA;
        }
        if (number.length() >= 2 && number.charAt(0) == '5' && number.charAt(1) >= '1' && number.charAt(1) <= '5') {
            return CardType.MASTERCARD;
        }
        return CardType.UNKNOWN;
    }

    public void validateCard(Context context) throws CardError {
        if (name == null || name.trim().isEmpty()) {
            throw new CardError("Card holder name is missing");
        }
        if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
            throw new CardError("Card number is invalid");
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new CardError("CVC is invalid");
        }
        if (expMonth == null || expYear == null || !expMonth.matches("\\d{1,2}") || !expYear.matches("\\d{2,4}")) {
            throw new CardError("Expiry date is missing");
        }
        int month = Integer.parseInt(expMonth);
        int year = Integer.parseInt(expYear);
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            throw new CardError("Card has expired");
        }
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}

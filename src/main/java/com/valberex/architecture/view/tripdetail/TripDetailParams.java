package com.valberex.architecture.view.tripdetail;

/**
 * Icon, title and printed value of one trip metric.
 */
public class TripDetailParams {
    public final int rIcon;
    public final int rText;
    public final String value;

    public TripDetailParams(int rIcon, int rText, String value) {
        this.rIcon = rIcon;
        this.rText = rText;
        this.value = value;
    }
}

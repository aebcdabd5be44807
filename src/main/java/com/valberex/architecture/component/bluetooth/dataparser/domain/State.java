/*
 * Immutable entry pairing a raw long value with name and image resource strings; the constructor
 * takes nameRes before imageRes.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

public class State {

    private long value;
    private String imageRes;
    private String nameRes;

    public State(long value, String nameRes, String imageRes) {
        this.value = value;
        this.imageRes = imageRes;
        this.nameRes = nameRes;
    }

    public long getValue() {
        return value;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getNameRes() {
        return nameRes;
    }
}

package com.valberex.architecture.component.events.model;

/**
 * The backend's answer to a share request: the text (link to the trip's image) to share.
 */
public class SharableImage {
    public String value;

    @Override
    public String toString() {
        return "SharableImage{" + value + "}";
    }
}

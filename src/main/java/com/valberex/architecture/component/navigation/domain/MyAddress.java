package com.valberex.architecture.component.navigation.domain;

import com.valberex.architecture.component.shared.LatLng;

/**
 * A found address: the text shown in the suggestions and its position.
 */
public class MyAddress {
    private final String visibleAddress;
    private final LatLng position;

    public MyAddress(String visibleAddress, LatLng position) {
        this.visibleAddress = visibleAddress;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return visibleAddress;
    }
}

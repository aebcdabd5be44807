/*
 * Receives the address list a geocode call finds, each entry with its display text and position.
 */
package com.valberex.architecture.component.navigation.geocoder;

import com.valberex.architecture.component.navigation.domain.MyAddress;

import java.util.ArrayList;

public interface GeoCoderListener {
    void onGeoCodingComplete(ArrayList<MyAddress> addresses);
}

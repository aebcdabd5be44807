package com.valberex.architecture.component.navigation.geocoder;

import com.valberex.architecture.component.shared.LatLng;

public interface GeoCoder {
    /**
     * Looks up addresses matching the text, near latLng when it is given.
     */
    void geocode(CharSequence constraint, LatLng latLng, GeoCoderListener listener);
}

// Stand-in for the platform geocoding service (android.location.Geocoder asks a system geocoding provider, which
// the Robolectric host does not have: name lookups time out there). Registered for every Robolectric run in
// robolectric.properties, it hands name lookups on to the backend stand-in's geocoding search.
package com.valberex.stub.location;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valberex.architecture.BuildConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric puts these methods in place of Geocoder's own. isPresent answers true, so code that
 * checks it before geocoding goes on to the lookups.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return search(locationName, maxResults, null);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
        // The box becomes one comma-joined string ordered lower-left latitude, lower-left
        // longitude, upper-right latitude, upper-right longitude, e.g. 1.0,2.0,3.0,4.0. It is then
        // URL-encoded into the bbox parameter.
        return search(locationName, maxResults, lowerLeftLatitude + "," + lowerLeftLongitude + "," + upperRightLatitude + "," + upperRightLongitude);
    }

    /**
     * maxResults goes to the backend as limit and is not enforced here, so the list has one
     * address per entry in the response array. An empty array gives an empty list. A status other
     * than 200 becomes an IOException, the exception Geocoder's lookups declare.
     */
    private static List<Address> search(String name, int max, String bbox) throws IOException {
        String url = BuildConfig.BACKEND_URL + "/geocoding/v1/search?q=" + Uri.encode(name) + "&limit=" + max
                + (bbox == null ? "" : "&bbox=" + Uri.encode(bbox));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            throw new IOException("geocoding HTTP " + c.getResponseCode());
        }
        List<Address> addresses = new ArrayList<>();
        try (InputStream in = c.getInputStream()) {
            // The body must be a JSON array of objects with name, lat and lng. An entry lacking
            // any of them throws an exception instead of being skipped.
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                // Each result becomes one address line holding the name, in the default locale.
                Address a = new Address(Locale.getDefault());
                a.setAddressLine(0, e.getAsJsonObject().get("name").getAsString());
                a.setLatitude(e.getAsJsonObject().get("lat").getAsDouble());
                a.setLongitude(e.getAsJsonObject().get("lng").getAsDouble());
                addresses.add(a);
            }
        }
        return addresses;
    }
}

/*
 * Finds addresses matching typed text with Android's Geocoder and hands them to a listener.
 * geocode starts an AsyncTask whose background step runs searchAddresses. That method asks
 * autocomplete for up to 10 matches, inside a box around the optional position when one is given.
 * It then drops matches beyond the distance threshold, builds MyAddress entries with a joined
 * display line and sorts them nearest first. On the main thread, onPostExecute turns a null result
 * from an I/O failure into an empty list before calling the listener.
 */
package com.valberex.architecture.component.navigation.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class GoogleGeocoder implements GeoCoder {

    @RootContext
    Context context;

    /**
     * Used only to turn the kilometre search radius into degrees for the bounding box.
     */
    private static final double EARTH_RADIUS_IN_KM = 6371;
    private static final long SEARCH_RADIUS_IN_KM = 500;
    /**
     * Compared against Utils.calculateDistance in addressIsCloserThanThreshold to filter results
     * after the box search.
     */
    private static final double MAX_ADDRESS_SEARCH_DISTANCE_METERS = 500000;

    @Override
    public void geocode(CharSequence constraint, LatLng latLng, GeoCoderListener listener) {
        // Each call creates and runs its own task, so overlapping calls can report back in any
        // order.
        new GeoCodeTask(constraint, latLng, listener).execute();
    }

    private ArrayList<MyAddress> searchAddresses(String constraint, LatLng latLng) {
        try {
            ArrayList<MyAddress> addresses = new ArrayList<>();
            List<Address> addressList = autocomplete(constraint, latLng, 10);
            // An empty or missing result gives an empty list; null is returned only for an
            // IOException.
            if (addressList != null && addressList.size() != 0) {
                for (Address address : addressList) {
                    if (addressIsCloserThanThreshold(latLng, address.getLatitude(), address.getLongitude())) {
                        addresses.add(new MyAddress(parseVisibleAddressFromAddress(address), new LatLng(address.getLatitude(), address.getLongitude())));
                    }
                }
                return sortAddressesByDistance(addresses, latLng);
            } else {
                return new ArrayList<>();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // onPostExecute replaces this null with an empty list, so the listener cannot tell a
            // failure from no matches.
            return null;
        }

    }

    private class GeoCodeTask extends AsyncTask<String, String, ArrayList<MyAddress>> {
        private CharSequence constraint;
        private LatLng latLng;
        private GeoCoderListener listener;

        public GeoCodeTask(CharSequence costraint, LatLng latLng, GeoCoderListener listener) {
            this.constraint = costraint;
            this.latLng = latLng;
            this.listener = listener;
        }

        @Override
        protected ArrayList<MyAddress> doInBackground(String... params) {
            // Runs off the main thread; constraint must be non-null for toString.
            return searchAddresses(constraint.toString(), latLng);

        }

        @Override
        protected void onPostExecute(ArrayList<MyAddress> myAddresses) {
            super.onPostExecute(myAddresses);
            if(myAddresses == null) myAddresses = new ArrayList<>();
            listener.onGeoCodingComplete(myAddresses);
        }
    }

    public static String parseVisibleAddressFromAddress(Address address) {
        StringBuilder addressBuilder = new StringBuilder();
        int maxLines = address.getMaxAddressLineIndex();
        for (int i = 0; i <= maxLines; i++) {
            String oneRow = address.getAddressLine(i);
            if (i != maxLines) {
                addressBuilder.append(oneRow + ", ");
            } else {
                addressBuilder.append(oneRow);
            }
        }
        return addressBuilder.toString();
    }

    private ArrayList<MyAddress> sortAddressesByDistance(ArrayList<MyAddress> addresses, final LatLng latLng) {
        // Without a position the geocoder's own order is kept.
        if (latLng == null) return addresses;
        Collections.sort(addresses, new Comparator<MyAddress>() {
            @Override
            public int compare(MyAddress address1, MyAddress address2) {
                // Both distances are recomputed on every comparison rather than cached.
                double distance1 = Utils.calculateDistance(address1.getPosition().latitude, address1.getPosition().longitude, latLng.latitude, latLng.longitude);
                double distance2 = Utils.calculateDistance(address2.getPosition().latitude, address2.getPosition().longitude, latLng.latitude, latLng.longitude);
                return Double.compare(distance1, distance2);
            }
        });
        return addresses;
    }

    private boolean addressIsCloserThanThreshold(LatLng latLng, double latitude, double longitude) {
        // Without a position every result passes.
        if (latLng == null) return true;
        return Utils.calculateDistance(latLng.latitude, latLng.longitude, latitude, longitude) < MAX_ADDRESS_SEARCH_DISTANCE_METERS;
    }

    private List<android.location.Address> autocomplete(String address, LatLng latLng, int maxResultCount) throws IOException {
        Geocoder testGC = new Geocoder(context, Locale.getDefault());
        // Without a position the search is not bounded to any area.
        if (latLng == null) {
            return testGC.getFromLocationName(address, maxResultCount);
        }
        // Bounding box of SEARCH_RADIUS_IN_KM around latLng, in degrees
        double radiusVertically = Math.toDegrees((SEARCH_RADIUS_IN_KM) / EARTH_RADIUS_IN_KM);
        // Longitude degrees shrink with cos(latitude), so the horizontal span widens: 500/6371 is
        // about 0.0785 rad or 4.50°, and at latitude 60° (cos 0.5) it becomes about 8.99°.
        double radiusHorizontally = Math.toDegrees((SEARCH_RADIUS_IN_KM) / EARTH_RADIUS_IN_KM / Math.cos(Math.toRadians(latLng.latitude)));
        return testGC.getFromLocationName(address, maxResultCount, latLng.latitude - radiusVertically, latLng.longitude - radiusHorizontally, latLng.latitude + radiusVertically, latLng.longitude + radiusHorizontally);
    }

}

/*
 * Replaces Geocoder under Robolectric, through @Config shadows, with lookups over the static
 * places list. add() and the tests fill that list, and Host.device clears it; isPresent always
 * reports true.
 */
package io.ralralio.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder (host's part): it knows the places a run or test gives it.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static final List<Address> places = new ArrayList<Address>();

    static void add(String name, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    // The nearest known place.
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Keeps the single nearest place and ignores maxResults; no places gives an empty list,
        // and on a tie the earlier place stays because the test is strict. From (51.5074,
        // -0.1278), London is at 0 while New York is about 74.7 away.
        List<Address> found = new ArrayList<Address>();
        for (Address place : places) {
            if (found.isEmpty() || distance(place, latitude, longitude) < distance(found.get(0), latitude, longitude)) {
                found.clear();
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : places) {
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                found.add(place);
            }
        }
        return found;
    }

    private static double distance(Address place, double latitude, double longitude) {
        // Straight-line distance in degrees rather than over the globe, used only to rank places.
        return Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
    }
}

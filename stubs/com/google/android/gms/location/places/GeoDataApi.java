// Stand-in for Google Play services Places GeoDataApi: autocomplete and place lookup answered by the device's android.location.Geocoder.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class here, with lookups answered by android.location.Geocoder on the device; in Google Play
 * services GeoDataApi is an interface whose calls go to the Google Places service.
 */
public class GeoDataApi {
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;
    private static final int API_NOT_CONNECTED = 17;

    GeoDataApi() {
    }

    /**
     * Up to 5 geocoder matches for the query; those inside the bounds (if any) come first. The
     * filter restricts nothing.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer compute() {
                List<Address> found = new ArrayList<Address>();
                Status status = geocode(client, query, 5, found);
                if (!status.isSuccess()) {
                    return createFailedResult(status);
                }
                List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
                for (int pass = 0; pass < 2; pass++) {
                    for (Address address : found) {
                        // Bounds only reorder the geocoder's matches and never add matches near
                        // them or drop ones outside, whereas Places uses the bounds to bias the
                        // search itself.
                        boolean firstPass = bounds == null || inside(address, bounds);
                        if (firstPass == (pass == 0)) {
                            predictions.add(prediction(query, address));
                        }
                    }
                }
                return new AutocompletePredictionBuffer(status, predictions);
            }

            @Override
            protected AutocompletePredictionBuffer createFailedResult(Status status) {
                return new AutocompletePredictionBuffer(status, new ArrayList<AutocompletePrediction>());
            }
        };
    }

    /** Each id (a prediction's full text) is geocoded again; an id with no match fails the call. */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer compute() {
                List<Place> places = new ArrayList<Place>();
                for (String id : placeIds) {
                    List<Address> found = new ArrayList<Address>();
                    Status status = geocode(client, id, 1, found);
                    if (!status.isSuccess()) {
                        return createFailedResult(status);
                    }
                    if (found.isEmpty()) {
                        return createFailedResult(new Status(ERROR, "no place found for id " + id));
                    }
                    Address address = found.get(0);
                    AutocompletePrediction named = prediction(id, address);
                    // Name and address come from the geocoded address as split by prediction, so
                    // they can differ from the place name and formatted address that Places
                    // returns.
                    places.add(new Place(id, named.getPrimaryText(null).toString(), addressText(address),
                            new LatLng(address.getLatitude(), address.getLongitude())));
                }
                return new PlaceBuffer(new Status(SUCCESS, null), places);
            }

            @Override
            protected PlaceBuffer createFailedResult(Status status) {
                return new PlaceBuffer(status, new ArrayList<Place>());
            }
        };
    }

    /** Adds the geocoder's matches for the name to out; the status says whether the lookup worked. */
    private static Status geocode(GoogleApiClient client, String name, int max, List<Address> out) {
        if (!client.isConnected()) {
            return new Status(API_NOT_CONNECTED, "GoogleApiClient is not connected");
        }
        if (!Geocoder.isPresent()) {
            return new Status(ERROR, "no geocoder on this device");
        }
        try {
            List<Address> found = client.getGeocoder().getFromLocationName(name, max);
            if (found != null) {
                out.addAll(found);
            }
            return new Status(SUCCESS, null);
        } catch (IOException e) {
            return new Status(NETWORK_ERROR, "geocoder: " + e.getMessage());
        }
    }

    private static boolean inside(Address address, LatLngBounds bounds) {
        if (!address.hasLatitude() || !address.hasLongitude()) {
            return false;
        }
        double lat = address.getLatitude();
        double lng = address.getLongitude();
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        boolean lngInside = west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
        return lngInside && lat >= bounds.southwest.latitude && lat <= bounds.northeast.latitude;
    }

    /**
     * Primary text is the address up to its first comma when that part contains the feature name
     * (or there is none), the rest being the secondary text; otherwise the feature name, with the
     * whole address as secondary text.
     */
    private static AutocompletePrediction prediction(String query, Address address) {
        String text = addressText(address);
        String feature = address.getFeatureName();
        int comma = text.indexOf(", ");
        String firstPart = comma < 0 ? text : text.substring(0, comma);
        if (feature == null || feature.length() == 0 || firstPart.contains(feature)) {
            return new AutocompletePrediction(query, firstPart, comma < 0 ? "" : text.substring(comma + 2));
        }
        return new AutocompletePrediction(query, feature, text);
    }

    /** The address lines joined with ", ", or its named parts when it has no lines. */
    private static String addressText(Address address) {
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addPart(parts, address.getAddressLine(i));
        }
        if (parts.isEmpty()) {
            addPart(parts, address.getFeatureName());
            addPart(parts, address.getLocality());
            addPart(parts, address.getAdminArea());
            addPart(parts, address.getCountryName());
        }
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
        return text.toString();
    }

    private static void addPart(List<String> parts, String part) {
        if (part != null && part.length() > 0 && !parts.contains(part)) {
            parts.add(part);
        }
    }
}

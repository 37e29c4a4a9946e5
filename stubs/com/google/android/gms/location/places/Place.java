// Stand-in for Google Play services Places Place: a place resolved from its id.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the Places Place interface, this stub offers only id, name, address and position.
 */
public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}

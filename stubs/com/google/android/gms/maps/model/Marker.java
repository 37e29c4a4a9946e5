// Stand-in for Google Play services Maps Marker: a titled point on the map with a snippet.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * The position is fixed once made, while the Play services Marker can also be moved with
     * setPosition.
     */
    public LatLng getPosition() {
        return position;
    }
}

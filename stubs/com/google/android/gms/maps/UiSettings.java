// Stand-in for Google Play services Maps UiSettings: the map's on-screen control and gesture flags.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * These flags are kept but change nothing here, whereas the real map shows or hides its
     * controls and gestures by them.
     */
    private boolean myLocationButtonEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}

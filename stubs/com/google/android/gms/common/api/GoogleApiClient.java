// Stand-in for Google Play services GoogleApiClient: holds the Context (and its Geocoder) the APIs work with, and a connected flag.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.Geocoder;

public class GoogleApiClient {
    private final Context context;
    private volatile boolean connected;
    private Geocoder geocoder;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Every API answers through the Context, so there is nothing to set up per API. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    /** Nothing to reach: the APIs answer on the device, so connecting takes effect at once. */
    public void connect() {
        // Play services connects asynchronously, so isConnected() there stays false for a while
        // after connect().
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The Geocoder the Places calls ask, made once per client. */
    public synchronized Geocoder getGeocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(context);
        }
        return geocoder;
    }
}

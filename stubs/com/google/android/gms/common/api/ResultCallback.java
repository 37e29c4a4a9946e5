// Stand-in for Google Play services common ResultCallback: receives a PendingResult's outcome on the main looper.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

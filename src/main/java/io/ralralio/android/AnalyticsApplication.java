package io.ralralio.android;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest; it hands its context to the classes that have none.
 */
public class AnalyticsApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per process here; getAppContext returns null until this onCreate has run.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}

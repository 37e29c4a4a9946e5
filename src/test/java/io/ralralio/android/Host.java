/*
 * Sets up the Robolectric device that every screen test runs on and gives the tests ways to drive
 * it. device() must come first. It calls StandInServer.start(), fixes ANDROID_ID, grants fine
 * location, and seeds both the last known GPS fix and HostGeocoder's shared place list with one
 * point. moveTo, idleUntil, awaitForecast and page then move the device, pump the main looper
 * until a condition holds, and reach the pager's pages. exits swaps the JVM SecurityManager for
 * the length of one call.
 */
package io.ralralio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part in the tests: the device (location, geocoder, ANDROID_ID), the stand-in server,
 * waiting for network answers, and catching the app's System.exit.
 */
class Host {

    static Application device(double latitude, double longitude, String address) {
        StandInServer.start();
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(latitude, longitude);
        // HostGeocoder.places is static and outlives each test, so it is cleared here. The
        // device's own address is then added at the same coordinates, so reverse geocoding the
        // starting fix returns it.
        HostGeocoder.places.clear();
        HostGeocoder.add(address, latitude, longitude);
        return application;
    }

    static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Application application = RuntimeEnvironment.getApplication();
        // Only the last known GPS fix is replaced and nothing is pushed to listeners, so the tests
        // follow this with a menu click, a refresh or a new launch.
        shadowOf((LocationManager) application.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 seconds of wall time; an exception thrown by done propagates
        // unchanged.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling runs main-looper tasks posted by other threads, and the 10 ms sleep gives
            // those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final idle drains tasks queued by the step that satisfied done; when done is true at
        // once, this is the only idle performed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Starts the main screen and waits until the forecast it asked for is shown.
    static FragmentPager launch(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible; the null below
        // accepts any first forecast.
        final FragmentPager pager = Robolectric.buildActivity(FragmentPager.class, intent).setup().get();
        awaitForecast(pager, null);
        return pager;
    }

    static void awaitForecast(final FragmentPager pager, final Object before) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The reference comparison needs a new response object, even one equal to before,
                // and current_summary must exist so the Now page is laid out.
                return pager.fioObject != null && pager.fioObject != before
                        && pager.findViewById(R.id.current_summary) != null;
            }
        });
    }

    static Fragment page(FragmentPager pager, int position) {
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        pages.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pages.getAdapter().instantiateItem(pages, position);
    }

    /**
     * Runs an action that ends the process with System.exit, as some screens do after starting
     * another one; the exit is caught and reported.
     */
    static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, so only exit is refused and the
        // finally block can restore the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }
}

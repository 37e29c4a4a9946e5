/*
 * Runs the app's start in Robolectric. It grants the location permission, gives the GPS provider a
 * last known fix at -Dlat/-Dlng (New York by default) and registers a HostGeocoder address for it.
 * It then builds FragmentPager, which takes the updateLocation path. It pumps the main looper
 * until the Now page's summary view appears or 20 seconds pass, then prints the Now page texts and
 * the page titles, or a notice when no forecast arrived.
 */
package io.ralralio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The app's start (README): launches FragmentPager in Robolectric at -Dlat/-Dlng, playing the
 * device's part, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        double latitude = Double.parseDouble(System.getProperty("lat", "40.7128"));
        double longitude = Double.parseDouble(System.getProperty("lng", "-74.0060"));
        // Started before the activity is built, because onCreate sends the forecast request.
        StandInServer.start();

        Application application = RuntimeEnvironment.getApplication();
        // With the permission granted, updateLocation reads the last known fix instead of asking
        // for permission.
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) application.getSystemService(application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // -Daddress, defaulting to the coordinates as text, is registered for these coordinates.
        HostGeocoder.add(System.getProperty("address", latitude + ", " + longitude), latitude, longitude);

        FragmentPager pager = Robolectric.buildActivity(FragmentPager.class).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        // Idling runs the posted callbacks on the main looper; the sleep gives other threads time
        // to answer.
        long deadline = System.currentTimeMillis() + 20000;
        while (pager.findViewById(R.id.current_summary) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No adapter means showPages never ran: the request failed and there was no stored
        // forecast.
        if (pages.getAdapter() == null) {
            System.out.println("No forecast was shown.");
            return;
        }
        int[] ids = {R.id.currentAddress, R.id.current_time, R.id.current_temperature, R.id.now_temp_high,
                R.id.now_temp_low, R.id.current_summary};
        for (int id : ids) {
            TextView text = (TextView) pager.findViewById(id);
            System.out.println(pager.getResources().getResourceEntryName(id) + ": " + text.getText());
        }
        StringBuilder titles = new StringBuilder("pages:");
        // Prints the adapter's titles, which come from FragmentPager.Titles.
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            titles.append(' ').append(pages.getAdapter().getPageTitle(i));
        }
        System.out.println(titles);
    }
}

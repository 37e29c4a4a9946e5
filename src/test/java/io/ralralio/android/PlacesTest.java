/*
 * Robolectric tests for the saved-places list and map tabs, the stadium list, the help screen and
 * SavedLocationsHelper storage. Rows are written straight through SavedLocationsHelper from PLACES
 * before a screen opens, and each test reads the screen by walking its view tree. Navigation is
 * checked from the next intent the shadow recorded, with assertForecastIntent comparing the
 * extras. map() opens a new activity each time, so the camera reflects every row saved up to that
 * call.
 */
package io.ralralio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class PlacesTest {

    /**
     * Each row is {name, original address, latitude, longitude}, all strings, in the order save
     * passes them to SavedLocation.
     */
    private static final String[][] PLACES = {{"Home", "New York, NY", "40.7128", "-74.006"},
            {"Cabin", "Aspen, CO", "39.1911", "-106.8175"}, {"Beach", "Miami, FL", "25.7617", "-80.1918"}};

    /**
     * Adds rows from index from up to but not including to, so save(1, 3) adds Cabin and Beach.
     * Rows build up across calls within one test.
     */
    private static SavedLocationsHelper save(int from, int to) {
        SavedLocationsHelper helper = new SavedLocationsHelper(RuntimeEnvironment.getApplication());
        for (int i = from; i < to; i++) {
            helper.addSavedLocation(new SavedLocation(PLACES[i][0], PLACES[i][1], PLACES[i][2], PLACES[i][3]));
        }
        return helper;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume; the idle then runs work the
        // activity posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Joins the text of every TextView below v, depth first, each followed by "|", e.g. a card
     * with two labels gives "Home|New York, NY|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Children are searched last to first, so the most recently added match wins, such as
            // text in a popup attached above the markers.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static ViewGroup list(Activity activity) {
        return (ViewGroup) tab(activity, 0).getView().findViewById(R.id.savedLocationsMainContainer);
    }

    private static Intent deleteFirst(Activity activity, ViewGroup list) {
        ViewGroup card = (ViewGroup) list.getChildAt(0);
        ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedLocationsActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is returned so the caller can reopen the screen and see the reloaded
        // list.
        return restart;
    }

    private static Fragment tab(Activity activity, int i) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.savedLocationsPager);
        // Switches tabs without animation and idles; instantiateItem then returns the fragment
        // already built for that position.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private static void assertForecastIntent(Intent intent, String lat, String lng, String name, boolean saved) {
        assertEquals(FragmentPager.class.getName(), intent.getComponent().getClassName());
        // The extras are strings compared as doubles, so "-74.006" and "-74.0060" match.
        assertEquals(Double.parseDouble(lat), Double.parseDouble(intent.getStringExtra("places_lat")), 1e-9);
        assertEquals(Double.parseDouble(lng), Double.parseDouble(intent.getStringExtra("places_lng")), 1e-9);
        assertEquals(name, intent.getStringExtra("name"));
        // The default is !saved, so a missing extra always fails the check.
        assertEquals(saved, intent.getBooleanExtra("isSavedLocationValue", !saved));
    }

    @Test
    public void savedPlacesList() {
        save(0, 2);
        SavedLocationsActivity activity = open(SavedLocationsActivity.class);
        ViewGroup list = list(activity);
        // Two saved places plus one "Surprise Me!" card appended after them.
        assertEquals(3, list.getChildCount());
        assertEquals("Home|New York, NY|", texts(list.getChildAt(0)));
        assertEquals("Cabin|Aspen, CO|", texts(list.getChildAt(1)));
        assertTrue(texts(list.getChildAt(2)).startsWith("Surprise Me!|"));

        // Tapping a saved card finishes the list and opens its forecast, and Host.exits is
        // expected to report false.
        assertFalse(Host.exits(() -> list.getChildAt(1).performClick()));
        assertTrue(activity.isFinishing());
        assertForecastIntent(shadowOf(activity).getNextStartedActivity(), "39.1911", "-106.8175", "Cabin", true);
        assertFalse(Host.exits(() -> list.getChildAt(2).performClick()));
        Intent random = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentPager.class.getName(), random.getComponent().getClassName());
        assertTrue(random.getBooleanExtra("randomCard", false));
        double lat = Double.parseDouble(random.getStringExtra("places_lat"));
        double lng = Double.parseDouble(random.getStringExtra("places_lng"));
        // The random card's coordinates must fall within latitude 32.824 to 44.699 and longitude
        // -124.34 to -83.35.
        assertTrue(lat >= 32.824 && lat <= 44.699 && lng >= -124.34 && lng <= -83.35);

        // Deleting Home leaves Cabin first; deleting Cabin as well leaves only the help text,
        // without the Surprise card.
        SavedLocationsActivity again = open(SavedLocationsActivity.class, deleteFirst(activity, list));
        ViewGroup rest = list(again);
        assertEquals(2, rest.getChildCount());
        assertEquals("Cabin|Aspen, CO|", texts(rest.getChildAt(0)));
        ViewGroup none = list(open(SavedLocationsActivity.class, deleteFirst(again, rest)));
        assertEquals(activity.getString(R.string.savedlocations_help) + "|", texts(none));
    }

    @Test
    public void savedPlacesMap() {
        save(0, 2);
        SavedLocationsActivity activity = open(SavedLocationsActivity.class);
        View map = tab(activity, 1).getView();
        // The map tab labels one marker per saved place by name, in saved order.
        assertEquals("Home|Cabin|", texts(map));
        find(map, "Cabin").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The info window's root is the grandparent of its "Click For Forecast" text; the click
        // goes to the whole window.
        View window = (View) find(map, "Click For Forecast").getParent().getParent();
        assertEquals("Cabin|Aspen, CO|Click For Forecast|", texts(window));
        window.performClick();
        assertForecastIntent(shadowOf(activity).getNextStartedActivity(), "39.1911", "-106.8175", "Cabin", true);
    }

    @Test
    public void stadiums() throws Exception {
        MLBStadiumsActivity activity = open(MLBStadiumsActivity.class);
        // The "\\A" delimiter makes Scanner return the whole raw resource as one token.
        JSONArray teams = new JSONObject(new Scanner(activity.getResources().openRawResource(R.raw.stadiumlist))
                .useDelimiter("\\A").next()).getJSONArray("baseball");
        ListView list = (ListView) activity.findViewById(R.id.sports_list);
        assertEquals(teams.length(), list.getAdapter().getCount());
        // Only rows the list has laid out are compared, while the adapter count covers every team.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(teams.getJSONObject(i).getString("menu_display"), ((TextView) list.getChildAt(i)).getText().toString());
        }
        JSONObject team = teams.getJSONObject(2);
        // Picking the third team should make Host.exits report true and open a forecast marked as
        // not saved.
        assertTrue(Host.exits(() -> list.performItemClick(list.getChildAt(2), 2, 2)));
        assertForecastIntent(shadowOf(activity).getNextStartedActivity(), team.getString("link_lat"),
                team.getString("link_long"), team.getString("menu_display"), false);
    }

    // The system's part in navigateUpTo: it finishes the screen and starts its parent with the up intent.
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        /**
         * The activity this shadow stands in for, used to start the parent and finish.
         */
        @RealObject Activity real;

        @Implementation
        protected boolean navigateUpTo(Intent up) {
            // The up intent is started before finishing, so the test can read it from the shadow
            // afterwards.
            real.startActivity(up);
            real.finish();
            return true;
        }
    }

    @Test
    @Config(shadows = UpShadow.class)
    public void help() {
        HelpActivity activity = open(HelpActivity.class);
        // The content view holds exactly one text, the help string.
        assertEquals(activity.getText(R.string.help_text).toString() + "|",
                texts(activity.findViewById(android.R.id.content)));
        // Home goes up through navigateUpTo, which UpShadow turns into a start of FragmentPager
        // plus finish.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentPager.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLocationsHelperKeepsOrderAndDeletesOne() {
        SavedLocationsHelper helper = save(0, 3);
        List<SavedLocation> all = helper.getAllSavedLocations();
        assertEquals(3, all.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(PLACES[i], new String[]{all.get(i).getName(), all.get(i).getOrigName(),
                    all.get(i).getLatitude(), all.get(i).getLongitude()});
            // Stored IDs are positive and grow in insertion order.
            assertTrue(all.get(i).getID() > 0);
        }
        assertTrue(all.get(0).getID() < all.get(1).getID() && all.get(1).getID() < all.get(2).getID());
        // Deleting the middle row leaves the other two in order with their IDs unchanged.
        helper.deleteSavedLocation(all.get(1));
        List<SavedLocation> left = helper.getAllSavedLocations();
        assertEquals(2, left.size());
        assertEquals(all.get(0).getID(), left.get(0).getID());
        assertEquals(all.get(2).getID(), left.get(1).getID());
    }

    private static GoogleMap map() {
        Fragment tab = tab(open(SavedLocationsActivity.class), 1);
        SupportMapFragment mapFragment = (SupportMapFragment) tab.getChildFragmentManager()
                .findFragmentById(R.id.savedLocationsMap);
        final GoogleMap[] map = new GoogleMap[1];
        // The map arrives by callback on the main looper, so the one-slot array holds it until the
        // idle delivers it; it stays null if the callback never runs.
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertInside(LatLngBounds region, double lat, double lng) {
        // The failure message carries the point as "lat,lng".
        assertTrue(lat + "," + lng, lat >= region.southwest.latitude && lat <= region.northeast.latitude
                && lng >= region.southwest.longitude && lng <= region.northeast.longitude);
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone's pixels, so the 200 px padding leaves room for the bounds
    public void savedPlacesMapCamera() {
        GoogleMap map = map();
        // With no saved places, the camera frames a default region.
        LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
        assertInside(region, 28.7, -127.5);
        assertInside(region, 48.85, -55.9);
        // The center is the midpoint of the two corners checked above: (-127.5 + -55.9) / 2 =
        // -91.7.
        assertEquals(-91.7, map.getCameraPosition().target.longitude, 0.01);

        save(0, 1);
        CameraPosition camera = map().getCameraPosition();
        // A single saved place is centered exactly, at a fixed zoom of 12.
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(40.7128, camera.target.latitude, 1e-9);
        assertEquals(-74.006, camera.target.longitude, 1e-9);

        save(1, 3);
        map = map();
        region = map.getProjection().getVisibleRegion().latLngBounds;
        for (String[] place : PLACES) {
            assertInside(region, Double.parseDouble(place[2]), Double.parseDouble(place[3]));
        }
        // With three places, the center longitude is the midpoint of the westernmost and
        // easternmost: (-106.8175 + -74.006) / 2 ≈ -90.41.
        assertEquals((-106.8175 - 74.006) / 2, map.getCameraPosition().target.longitude, 0.01);
        // A zoom above 2 shows the camera tightened to the places rather than left at a world
        // view.
        assertTrue(map.getCameraPosition().zoom > 2f);
    }
}

/*
 * Drives the FragmentPager screen under Robolectric, with HostGeocoder as its geocoder. setUp
 * places the device at New York, makes New York and London known places and stores
 * display_showcase false. Each test then launches the screen through Host, waits for a forecast,
 * and checks fioObject, the shown address and the stored preferences. Location changes,
 * pull-to-refresh, search, fake data, failed requests, icon selection and the permission request
 * are driven through the screen's own listeners or intent extras.
 */
package io.ralralio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.device(40.7128, -74.006, "New York, NY");
        HostGeocoder.add("London, UK", 51.5074, -0.1278);
        // commit() writes synchronously, so the value is stored before any test starts the screen.
        prefs().edit().putBoolean("display_showcase", false).commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String text(FragmentPager pager, int id) {
        return ((TextView) pager.findViewById(id)).getText().toString();
    }

    /**
     * Coordinates go in as strings under places_lat and places_lng, with the label under name.
     */
    private Intent place(String lat, String lng, String name) {
        return new Intent(app, FragmentPager.class).putExtra("places_lat", lat).putExtra("places_lng", lng)
                .putExtra("name", name);
    }

    private static Set<String> precipTypes(WeatherResponse forecast) {
        Set<String> types = new HashSet<>();
        for (DataPoint point : forecast.getHourly().getData()) {
            types.add(point.getPrecipType());
        }
        // Hourly points without a precipitation type add null, which is dropped so a one-type
        // forecast compares equal to a one-element set.
        types.remove(null);
        return types;
    }

    @Test
    public void forecastForDeviceLocation() throws Exception {
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));
        assertEquals(40.7128, pager.fioObject.getLatitude(), 1e-6);
        assertEquals("New York, NY", text(pager, R.id.currentAddress));
        String temperature = String.valueOf(pager.fioObject.getCurrently().getTemperature());
        // The shown temperature is the number cut at its decimal point plus a degree sign, so 72.6
        // shows as 72° and -3.7 as -3°: truncated, not rounded.
        assertEquals(temperature.substring(0, temperature.indexOf('.')) + "\u00B0", text(pager, R.id.current_temperature));
        assertEquals(new Gson().toJson(pager.fioObject), prefs().getString("lastFIOobject", null));
        assertEquals("New York, NY", prefs().getString("lastAddress", null));
        PagerAdapter pages = ((ViewPager) pager.findViewById(R.id.pager)).getAdapter();
        String titles = "";
        for (int i = 0; i < pages.getCount(); i++) {
            titles += pages.getPageTitle(i) + " ";
        }
        assertEquals("Now Hourly Daily Radar ", titles);
    }

    @Test
    public void forecastForChosenPlace() throws Exception {
        FragmentPager pager = Host.launch(place("51.5074", "-0.1278", "Office").putExtra("isSavedLocationValue", true));
        assertEquals(51.5074, pager.fioObject.getLatitude(), 1e-6);
        assertEquals(-0.1278, pager.fioObject.getLongitude(), 1e-6);
        // The label comes from the name extra even though the geocoder knows London, UK at these
        // coordinates.
        assertEquals("Office", text(pager, R.id.currentAddress));
        assertEquals("Office", prefs().getString("lastAddress", null));
        assertTrue(pager.isSavedLocation());
        assertFalse(Host.launch(place("51.5074", "-0.1278", "Office")).isSavedLocation());
    }

    @Test
    public void updateLocationAndPullToRefresh() throws Exception {
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));
        // Moving after launch leaves the first forecast on New York, so the London one below has
        // to come from the menu action.
        Host.moveTo(51.5074, -0.1278);
        // before is kept so awaitForecast waits for a new response rather than accepting the old
        // one.
        WeatherResponse before = pager.fioObject;
        shadowOf(pager).clickMenuItem(R.id.action_updateLocation);
        Host.awaitForecast(pager, before);
        assertEquals(51.5074, pager.fioObject.getLatitude(), 1e-6);
        assertEquals("London, UK", text(pager, R.id.currentAddress));

        // Paris must be known before refreshing, or the nearest known place, London, would be
        // shown.
        HostGeocoder.add("Paris", 48.8566, 2.3522);
        Host.moveTo(48.8566, 2.3522);
        before = pager.fioObject;
        View now = Host.page(pager, 0).getView();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) now.findViewById(R.id.swipe_container);
        // The refresh listener on the Now page's SwipeRefreshLayout is read from its private
        // mListener field and called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.awaitForecast(pager, before);
        assertEquals(48.8566, pager.fioObject.getLatitude(), 1e-6);
        assertEquals("Paris", text(pager, R.id.currentAddress));
    }

    @Test
    public void searchPlace() throws Exception {
        // Added directly rather than through add(), so the address line "Paris, France" and the
        // feature name "Paris" differ; the assertions show which one each part of the screen uses.
        Address paris = new Address(Locale.US);
        paris.setFeatureName("Paris");
        paris.setAddressLine(0, "Paris, France");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        HostGeocoder.places.add(paris);
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));
        final AutoCompleteTextView search = (AutoCompleteTextView) pager.findViewById(R.id.action_search);
        search.requestFocus();
        assertEquals(0, search.getAdapter().getCount());
        search.setText("par");
        // Suggestions are polled for until the adapter holds at least one; "par" finds Paris
        // through getFromLocationName.
        Host.idleUntil(() -> search.getAdapter().getCount() > 0);
        // The prediction's place id is the address line, while the label shown after choosing it
        // is the feature name.
        assertEquals("Paris, France", ((AutocompletePrediction) search.getAdapter().getItem(0)).getPlaceId());
        WeatherResponse before = pager.fioObject;
        // The click passes null views and position 0, so the listener picks the place from the
        // position alone.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Host.awaitForecast(pager, before);
        assertEquals(48.8566, pager.fioObject.getLatitude(), 1e-6);
        assertEquals("Paris", text(pager, R.id.currentAddress));
        assertFalse(pager.isSavedLocation());
    }

    @Test
    public void fakeDataMode() throws Exception {
        // With liveData false and fakeDataType snow, every hourly point with a precipitation type
        // reports snow, while the address still comes from the geocoder.
        prefs().edit().putBoolean("liveData", false).putString("fakeDataType", "snow").commit();
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));
        assertEquals(Set.of("snow"), precipTypes(pager.fioObject));
        assertEquals("New York, NY", text(pager, R.id.currentAddress));

        ForecastApiTest.create("sleet");
        Request request = new Request();
        request.setLat("51.5074");
        request.setLng("-0.1278");
        request.setUnits(Request.Units.SI);
        request.setLanguage(Request.Language.ENGLISH);
        // toBlocking().first() waits for the observable's first response; the asserts require the
        // sleet type given to ForecastApiTest.create and the requested latitude echoed back.
        WeatherResponse fake = new RequestBuilderTest().getWeather(request).toBlocking().first();
        assertEquals(Set.of("sleet"), precipTypes(fake));
        assertEquals(51.5074, fake.getLatitude(), 1e-6);
    }

    @Test
    public void skyconSelectorPicksIconViews() {
        String[] icons = {"clear-night", "cloudy", "partly-cloudy-day", "partly-cloudy-night", "rain", "sleet", "fog",
                "clear-day", "snow", "wind"};
        // Parallel to icons: rain and sleet share RainIV, and the last three fall back to a plain
        // ImageView.
        Class<?>[] views = {ClearNight.class, Cloudy.class, PartlyCloudyDay.class, PartlyCloudyIVn.class, RainIV.class,
                RainIV.class, FogSunIV.class, ImageView.class, ImageView.class, ImageView.class};
        LinearLayout into = new LinearLayout(app);
        for (int i = 0; i < icons.length; i++) {
            FragmentPager.skyconSelector(icons[i], into, 40 + i, true);
            View skycon = into.getChildAt(i);
            assertEquals(icons[i], views[i], skycon.getClass());
            assertEquals(40 + i, skycon.getLayoutParams().width);
            assertEquals(40 + i, skycon.getLayoutParams().height);
        }
        // Children 7 and 8 are clear-day and snow, told apart by drawable resource id; wind's
        // drawable is not checked.
        assertEquals(R.drawable.sun, shadowOf(((ImageView) into.getChildAt(7)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cloud, shadowOf(((ImageView) into.getChildAt(8)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void asksForLocationPermissionThenShowsForecast() throws Exception {
        // Denied before launch, so the screen has to request the permission instead of loading a
        // forecast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentPager pager = Robolectric.buildActivity(FragmentPager.class, new Intent(app, FragmentPager.class)).setup().get();
        // A done that is already true makes idleUntil run one idle pass, which lets the permission
        // request be made.
        Host.idleUntil(() -> true);
        ShadowActivity.PermissionsRequest asked = shadowOf(pager).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertNull(pager.fioObject);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting first and then delivering the result, in the order the system uses, must lead
        // to a forecast for the device's location.
        pager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.awaitForecast(pager, null);
        assertEquals(40.7128, pager.fioObject.getLatitude(), 1e-6);
        assertEquals("New York, NY", text(pager, R.id.currentAddress));
    }

    @Test
    public void randomCardShowsGeocoderAddress() throws Exception {
        // With randomCard, the label is the geocoder's nearest place, not the name extra.
        FragmentPager pager = Host.launch(place("51.5074", "-0.1278", "Surprise").putExtra("randomCard", true));
        assertEquals("London, UK", text(pager, R.id.currentAddress));
        assertEquals(51.5074, pager.fioObject.getLatitude(), 1e-6);
    }

    @Test
    public void failedRequestShowsLastStoredForecast() throws Exception {
        Host.launch(new Intent(app, FragmentPager.class));
        String stored = prefs().getString("lastFIOobject", null);
        // The second launch sees London but with fakeDataType no/such, which the test expects to
        // fail.
        Host.moveTo(51.5074, -0.1278);
        prefs().edit().putBoolean("liveData", false).putString("fakeDataType", "no/such").commit();
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));
        // On failure a toast is shown, and the screen keeps the stored forecast and address; the
        // stored JSON is left unchanged.
        assertEquals("The forecast could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, new Gson().toJson(pager.fioObject));
        assertEquals("New York, NY", text(pager, R.id.currentAddress));
        assertEquals(stored, prefs().getString("lastFIOobject", null));
    }
}

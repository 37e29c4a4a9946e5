/*
 * Fetches a forecast for coordinates passed in the launching intent, or for the device's last
 * known or next GPS location, and shows it in a ViewPager of four page fragments. onCreate, the
 * permission callback, the search box and the Update Location menu item all lead into getForecast.
 * getForecast fills geoAddr, through the Geocoder when no name was given, and sends the request
 * live or through the fake data builders. On success it stores fioObject, plus its JSON and
 * address in the default shared preferences, and then showPages rebuilds the adapter. Static
 * helpers pick icon views, turn precipitation amounts into a 0 to 5 index and format the chart
 * axes.
 */
package io.ralralio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main screen: fetches the forecast for the device's location or for a place handed in by intent,
 * and shows it in four pages (Now, Hourly, Daily, Radar).
 */
public class FragmentPager extends AppCompatActivity {

    /**
     * The pages and the other screens read the running pager through this field.
     */
    static FragmentPager ctxt;
    /**
     * The forecast the pages show. Only getForecast's callback sets it, either to a fresh response
     * or to the copy restored from "lastFIOobject".
     */
    WeatherResponse fioObject;
    /**
     * The label shown for the place. Null means getForecast will ask the Geocoder; the success
     * callback stores it as "lastAddress".
     */
    String geoAddr;
    /**
     * True only when the launching intent says so. Device locations and search picks reset it to
     * false.
     */
    private boolean isSavedLocationValue = false;

    /**
     * Checked in onRequestPermissionsResult, so only this request's answer starts the location
     * lookup again.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Also fixes the page count: getCount returns its length, and getItem maps 0 to 2 to their
     * pages and every other position to the radar.
     */
    CharSequence Titles[] = {"Now", "Hourly", "Daily", "Radar"};
    private ViewPager pager;
    private GoogleApiClient mGoogleApiClient;

    // Amounts at which the Raindex/Snowdex reaches 1, 2, 3, 4 and 5; it rises linearly in between.
    private static final float[] RAINDEX_STEPS = {0.01f, 0.05f, 0.1f, 0.3f, 0.6f};      // inches per hour
    /**
     * Snow in an hour uses larger steps. For example, 0.45 in lies between 0.3 and 0.6, so it maps
     * to 2 + 0.15 / 0.3 = 2.5.
     */
    private static final float[] SNOWDEX_HOURLY_STEPS = {0.1f, 0.3f, 0.6f, 1f, 2f};     // inches
    /**
     * A day's snow of 10 in lies between 8 and 12, so it maps to 4 + 2 / 4 = 4.5.
     */
    private static final float[] SNOWDEX_DAILY_STEPS = {0.5f, 2f, 4f, 8f, 12f};         // inches

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any page is built, so pages created later find this instance; a later
        // onCreate replaces it.
        ctxt = this;
        setContentView(R.layout.activity_fragment_pager);
        pager = (ViewPager) findViewById(R.id.pager);

        // One client serves both the search box suggestions and the getPlaceById lookup in
        // onCreateOptionsMenu.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).build();
        mGoogleApiClient.connect();

        // A place handed in by the saved locations, the map, the stadiums or Surprise Me.
        Bundle extras = getIntent().getExtras();
        // Coordinates arrive as strings. Double.valueOf parses them and throws
        // NumberFormatException on non-numeric text.
        if (extras != null && extras.getString("places_lat") != null) {
            isSavedLocationValue = extras.getBoolean("isSavedLocationValue", false);
            // A random point has no name of its own, so it is shown under the Geocoder's address.
            if (!extras.getBoolean("randomCard", false)) {
                // When the name extra is absent, geoAddr stays null and getForecast looks the
                // address up instead.
                geoAddr = extras.getString("name");
            }
            getForecast(Double.valueOf(extras.getString("places_lat")), Double.valueOf(extras.getString("places_lng")));
        } else {
            // With no coordinates handed in, the device's own location is used.
            updateLocation();
        }
    }

    /**
     * Reads the device's location again and fetches its forecast; without the location permission
     * it asks for it first and goes on once it is granted.
     */
    public void updateLocation() {
        // Without the permission the lookup stops here. The lookup only resumes from
        // onRequestPermissionsResult on a grant; a denial fetches nothing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A last GPS fix is preferred; the network provider's fix is the fallback.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            showDeviceLocation(location);
        } else {
            // When neither provider has a last fix, the code waits for one GPS update. A null
            // looper delivers it on the calling thread's looper.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    showDeviceLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults may be empty when the request was interrupted, so the length is checked
        // before index 0 is read.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }

    private void showDeviceLocation(Location location) {
        // Clearing geoAddr makes getForecast find the address of the new fix rather than reuse a
        // previous place name.
        isSavedLocationValue = false;
        geoAddr = null;
        getForecast(location.getLatitude(), location.getLongitude());
    }

    /**
     * Fetches the forecast as the daily report does: live, or fake data of the chosen type. On
     * success it is kept, stored and shown; on failure the last stored forecast is shown.
     */
    private void getForecast(double latitude, double longitude) {
        // The Geocoder call is synchronous and runs on the thread that called getForecast.
        if (geoAddr == null) {
            geoAddr = getAddress(latitude, longitude);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Request request = new Request();
        request.setLat(String.valueOf(latitude));
        request.setLng(String.valueOf(longitude));
        // Turns "us" into US and "si" into SI. Locale.US keeps the upper-casing from depending on
        // the device locale, where for example a Turkish locale would turn "si" into "Sİ".
        request.setUnits(Request.Units.valueOf(getDisplayDegrees().toUpperCase(Locale.US)));
        request.setLanguage(Request.Language.ENGLISH);

        Callback<WeatherResponse> callback = new Callback<WeatherResponse>() {
            @Override
            public void success(WeatherResponse weatherResponse, Response response) {
                // Stored before showPages, so a later failure can restore this forecast and its
                // address.
                fioObject = weatherResponse;
                preferences.edit()
                        .putString("lastFIOobject", new Gson().toJson(weatherResponse))
                        .putString("lastAddress", geoAddr)
                        .apply();
                showPages();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("Failure", "Error while calling: " + retrofitError.getUrl());
                Toast.makeText(FragmentPager.this, "The forecast could not be loaded.", Toast.LENGTH_LONG).show();
                // With nothing stored, the failure only shows the toast and the pages keep what
                // they had.
                String lastFIOobject = preferences.getString("lastFIOobject", null);
                if (lastFIOobject != null) {
                    fioObject = new Gson().fromJson(lastFIOobject, WeatherResponse.class);
                    // Falls back to the current geoAddr when no address was ever stored.
                    geoAddr = preferences.getString("lastAddress", geoAddr);
                    showPages();
                }
            }
        };

        // "liveData" defaults to true. When it is false, fake data of the type in "fakeDataType"
        // (default "rain") goes through the same callback.
        if (preferences.getBoolean("liveData", true)) {
            ForecastApi.create("YOUR_DARK_SKY_API_KEY");
            new RequestBuilder().getWeather(request, callback);
        } else {
            ForecastApiTest.create(preferences.getString("fakeDataType", "rain"));
            new RequestBuilderTest().getWeather(request, callback);
        }
    }

    /**
     * Returns the first address line of the first match. On no match or an IOException it returns
     * the coordinates as text, e.g. "40.7128, -74.006".
     */
    private String getAddress(double latitude, double longitude) {
        try {
            List<Address> matches = new Geocoder(this).getFromLocation(latitude, longitude, 1);
            if (!matches.isEmpty()) {
                return matches.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return latitude + ", " + longitude;
    }

    // A new adapter builds all four pages again from the current forecast.
    private void showPages() {
        // A fresh adapter makes the pager drop its old pages, so every page is created again and
        // reads the new fioObject.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NowFragment();
                    case 1:
                        return new HourlyFragment();
                    case 2:
                        return new DailyFragment();
                    default:
                        return new RadarFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return Titles[position];
            }

            @Override
            public int getCount() {
                return Titles.length;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The search box suggests places as the user types; picking one shows its forecast.
        AutoCompleteTextView search = (AutoCompleteTextView) menu.findItem(R.id.action_search).getActionView();
        // Suggestions come from the connected Places client created in onCreate.
        final PlaceAutocompleteAdapter placeAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, null, null);
        search.setAdapter(placeAdapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutocompletePrediction prediction = placeAdapter.getItem(position);
                Places.GeoDataApi.getPlaceById(mGoogleApiClient, prediction.getPlaceId())
                        .setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                // The name and coordinates are read before release. The buffer is
                                // released whether or not the lookup succeeded.
                                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                    Place place = places.get(0);
                                    // A searched place is not a saved one, and its name becomes
                                    // the label instead of a geocoded address.
                                    isSavedLocationValue = false;
                                    geoAddr = place.getName().toString();
                                    getForecast(place.getLatLng().latitude, place.getLatLng().longitude);
                                }
                                places.release();
                            }
                        });
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_updateLocation:
                updateLocation();
                return true;
            case R.id.action_savedLocations:
                startActivity(new Intent(this, SavedLocationsActivity.class));
                return true;
            case R.id.action_stadiums:
                startActivity(new Intent(this, MLBStadiumsActivity.class));
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationSettings.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read by the pages through ctxt, like the display settings below.
     */
    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public String getDisplayDegrees() {
        // Defaults to "us", the form getForecast upper-cases into the request units.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("display_degrees", "us");
    }

    public Boolean getDisplayShowcase() {
        // Defaults to true when the setting was never written.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("display_showcase", true);
    }

    public boolean isSavedLocation() {
        return isSavedLocationValue;
    }

    /**
     * Adds a size by size weather icon for a forecast icon code; codes with no icon view get the
     * nearest plain picture.
     */
    public static void skyconSelector(String icon, LinearLayout into, int size, boolean skipCache) {
        // "rain" and "sleet" share RainIV. "clear-day" gets the sun picture, and any other code
        // gets the cloud picture.
        Context context = into.getContext();
        View skycon;
        switch (icon) {
            case "clear-night":
                skycon = new ClearNight(context, size, size, skipCache);
                break;
            case "cloudy":
                skycon = new Cloudy(context, size, size, skipCache);
                break;
            case "partly-cloudy-day":
                skycon = new PartlyCloudyDay(context, size, size, skipCache);
                break;
            case "partly-cloudy-night":
                skycon = new PartlyCloudyIVn(context, size, size, skipCache);
                break;
            case "rain":
            case "sleet":
                skycon = new RainIV(context, size, size, skipCache);
                break;
            case "fog":
                skycon = new FogSunIV(context, size, size, skipCache);
                break;
            default:
                ImageView picture = new ImageView(context);
                picture.setImageResource("clear-day".equals(icon) ? R.drawable.sun : R.drawable.cloud);
                skycon = picture;
                break;
        }
        // Both sides take size pixels, whichever kind of view was chosen.
        into.addView(skycon, new LinearLayout.LayoutParams(size, size));
    }

    public static float precipVal2Raindex(float inchesPerHour) {
        return precipIndex(inchesPerHour, RAINDEX_STEPS);
    }

    public static float precipVal2SnowdexNowHourly(float inches) {
        return precipIndex(inches, SNOWDEX_HOURLY_STEPS);
    }

    public static float precipVal2SnowdexDaily(float inches) {
        return precipIndex(inches, SNOWDEX_DAILY_STEPS);
    }

    // 0 for none, rising linearly from step to step, capped at 5.
    private static float precipIndex(float amount, float[] steps) {
        // Holds the step below the current one, which starts at 0. For example, rain at 0.2 in/h
        // passes 0.01, 0.05 and 0.1, then stops before 0.3, giving 3 + (0.2 - 0.1) / (0.3 - 0.1) =
        // 3.5.
        float below = 0f;
        for (int i = 0; i < steps.length; i++) {
            if (amount < steps[i]) {
                // Math.max turns a negative amount into 0. An amount exactly on a step gives that
                // step's whole number, e.g. 0.1 in/h gives 3.
                return Math.max(0f, i + (amount - below) / (steps[i] - below));
            }
            below = steps[i];
        }
        // Reached only when the amount is at or above the last step.
        return 5f;
    }

    /**
     * The eight-point compass direction of a bearing in degrees, as used in the wind_ drawables.
     */
    public String windDirection(float bearing) {
        String[] directions = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // The double modulo maps negative bearings into 0 to 360, e.g. -30 becomes 330, then 7.33
        // sectors, which rounds to 7, giving "nw". A bearing of 350 rounds to 8, which wraps to 0,
        // giving "n".
        return directions[Math.round((((bearing % 360) + 360) % 360) / 45f) % 8];
    }

    // Labels each whole step of the 0 to 5 Raindex/Snowdex axis.
    public static class RaindexCustomLabelText implements YAxisValueFormatter {
        private static final String[] LABELS = {"None", "Light", "Moderate", "Heavy", "Very Heavy", "Extreme"};

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // Rounds to the nearest step, e.g. 2.6 gives "Heavy". Values outside 0 to 5 get no
            // label.
            int step = Math.round(value);
            return step >= 0 && step < LABELS.length ? LABELS[step] : "";
        }
    }

    // Puts a degree sign after the temperature axis values.
    public static class CustomDegreeVals implements YAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // Rounds to a whole degree, e.g. 71.6 shows as "72°".
            return Math.round(value) + "\u00B0";
        }
    }
}

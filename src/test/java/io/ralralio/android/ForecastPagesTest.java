/*
 * Robolectric tests of the Hourly, Daily and Radar pages against the forecast that FragmentPager
 * fetches at launch. Each test starts the app through Host at fixed coordinates with the showcase
 * off. It reads the page fragments, taps RecyclerView rows to open their details, and compares the
 * texts with values formatted from fioObject in the forecast's time zone. show() edits the
 * forecast JSON and adds a fresh page over the content, so a case needs no new fetch. The radar
 * tests move the map camera, advance the main looper clock and read the requested URL from the
 * log.
 */
package io.ralralio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ForecastPagesTest {

    /**
     * The setting is written before Host.launch starts the activity, so no showcase covers the
     * pages.
     */
    private static FragmentPager launch(double lat, double lng, String address) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.device(lat, lng, address)).edit()
                .putBoolean("display_showcase", false).commit();
        return Host.launch(null);
    }

    // Shows a new page built from the app's forecast after an edit of its JSON.
    private static <T extends Fragment> T show(FragmentPager pager, T page, Consumer<JsonObject> edit) {
        // The Gson round trip yields a new WeatherResponse. fioObject is replaced before the page
        // is added, so the page reads the edited data.
        JsonObject json = new Gson().toJsonTree(pager.fioObject).getAsJsonObject();
        edit.accept(json);
        pager.fioObject = new Gson().fromJson(json, WeatherResponse.class);
        // commitNow attaches the page at once, and idle() then runs the work it posts.
        pager.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // The position must be laid out on screen, or there is no holder to read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
        // The row is looked up again after the tap and idle, so the caller gets the view bound
        // after the click.
        return row(list, position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Scrolls to one end in steps; at every step each shown card holds the icon that
    // skyconSelector makes for its own data point.
    private static void scrollCheckingIcons(RecyclerView list, int direction, List<DataPoint> points) {
        // Scrolls 300 px per step and checks every visible card that has a skyconStub. Row 0, the
        // chart, has none and is skipped, which is why adapter position minus 1 indexes the data
        // points.
        while (list.canScrollVertically(direction)) {
            list.scrollBy(0, 300 * direction);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                LinearLayout shown = (LinearLayout) holder.itemView.findViewById(R.id.skyconStub);
                if (shown == null) {
                    continue;
                }
                LinearLayout expected = new LinearLayout(list.getContext());
                FragmentPager.skyconSelector(points.get(holder.getAdapterPosition() - 1).getIcon(), expected, 10, false);
                // Each stub holds exactly one icon. Plain ImageViews also compare their drawable
                // resource, because the sun and the cloud share that class.
                assertEquals(1, shown.getChildCount());
                assertEquals(expected.getChildAt(0).getClass(), shown.getChildAt(0).getClass());
                if (shown.getChildAt(0).getClass() == ImageView.class) {
                    assertEquals(shadowOf(((ImageView) expected.getChildAt(0)).getDrawable()).getCreatedFromResId(),
                            shadowOf(((ImageView) shown.getChildAt(0)).getDrawable()).getCreatedFromResId());
                }
            }
        }
    }

    private static String whole(Object value) {
        // Truncates at the decimal point without rounding, e.g. "71.6" gives "71" and "-3.2" gives
        // "-3".
        return String.valueOf(value).split("\\.")[0];
    }

    private static String time(WeatherResponse fio, String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Times are in seconds and are shown in the forecast's own zone, not the host's.
        format.setTimeZone(TimeZone.getTimeZone(fio.getTimezone()));
        return format.format(new Date(seconds * 1000L));
    }

    @Test
    public void hourlyPage() throws Exception {
        FragmentPager pager = launch(40.7128, -74.0060, "New York, NY");
        RecyclerView list = (RecyclerView) Host.page(pager, 1).getView().findViewById(R.id.hourlyRecyclerView);
        List<DataPoint> hours = pager.fioObject.getHourly().getData();
        boolean wet = false;
        for (DataPoint h : hours) {
            // The forecast counts as wet when any hour has a precipType.
            wet |= h.getPrecipType() != null;
        }
        assertEquals(wet, row(list, 0).findViewById(R.id.hourlyChart).getVisibility() == View.VISIBLE);
        assertEquals(!wet, row(list, 0).findViewById(R.id.hourlyChart_norain).getVisibility() == View.VISIBLE);
        // 13 rows are the chart row plus 12 hour cards.
        assertEquals(13, list.getAdapter().getItemCount());
        DataPoint hour = hours.get(0);
        View card = row(list, 1);
        assertEquals(time(pager.fioObject, "EEE h a", hour.getTime()), text(card, R.id.cardTime));
        assertEquals(whole(hour.getTemperature()) + "\u00B0", text(card, R.id.cardTemperature));
        assertEquals(hour.getSummary(), text(card, R.id.cardSummary));

        View more = tap(list, 1);
        assertEquals("Feels Like: " + whole(hour.getApparentTemperature()) + "\u00B0", text(more, R.id.feelsliketemp));
        assertEquals("Humidity:  " + Math.round(Double.valueOf(hour.getHumidity()) * 100) + "%", text(more, R.id.humidtext));
        assertEquals("Wind:  " + hour.getWindSpeed() + " m/h", text(more, R.id.windtext));
        assertNotNull(((ImageView) more.findViewById(R.id.windIcon)).getDrawable());
        assertEquals("Dew Point:  " + whole(hour.getDewPoint()) + "\u00B0", text(more, R.id.moreInfoDewPoint));
        assertEquals("Visibility:  " + hour.getVisibility() + "m", text(more, R.id.moreInfoVisibility));
        assertEquals("Cloud Cover:  " + Math.round(Double.valueOf(hour.getCloudClover()) * 100) + "%", text(more, R.id.cloudtext));
        assertEquals(hour.getSummary(), text(tap(list, 1), R.id.cardSummary));

        List<Integer> counts = new ArrayList<>();
        // Each long scroll reaches the end and the list grows by 5 rows, until it stops at 50: the
        // chart plus 49 hours.
        for (int i = 0; i < 9; i++) {
            list.scrollBy(0, 10000);
            idle();
            counts.add(list.getAdapter().getItemCount());
        }
        assertEquals(Arrays.asList(18, 23, 28, 33, 38, 43, 48, 50, 50), counts);
        list.scrollToPosition(49);
        idle();
        // Row 49 shows hours.get(48), since the chart takes row 0.
        assertEquals(time(pager.fioObject, "EEE h a", hours.get(48).getTime()), text(row(list, 49), R.id.cardTime));
        scrollCheckingIcons(list, -1, hours);

        // Removing every precipType makes the hourly data dry, which should swap the chart for
        // hourlyChart_norain.
        RecyclerView dry = (RecyclerView) show(pager, new HourlyFragment(), json -> {
            for (JsonElement h : json.getAsJsonObject("hourly").getAsJsonArray("data")) {
                h.getAsJsonObject().remove("precipType");
            }
        }).getView().findViewById(R.id.hourlyRecyclerView);
        assertEquals(View.GONE, row(dry, 0).findViewById(R.id.hourlyChart).getVisibility());
        assertEquals(View.VISIBLE, row(dry, 0).findViewById(R.id.hourlyChart_norain).getVisibility());
    }

    @Test
    public void dailyPage() throws Exception {
        FragmentPager pager = launch(39.7392, -104.9903, "Denver, CO");
        Host.page(pager, 1);
        DailyFragment daily = (DailyFragment) Host.page(pager, 2);
        // The elevation arrives asynchronously, so the looper runs until it is set.
        Host.idleUntil(() -> daily.elevation != 0.0);
        assertEquals(569.54, daily.elevation, 0.001);

        RecyclerView list = (RecyclerView) daily.getView().findViewById(R.id.dailyRecyclerView);
        List<DataPoint> days = pager.fioObject.getDaily().getData();
        CombinedChart chart = (CombinedChart) row(list, 0).findViewById(R.id.dailyChart);
        CombinedData data = chart.getData();
        assertEquals("High", data.getLineData().getDataSetByIndex(0).getLabel());
        assertEquals("Low", data.getLineData().getDataSetByIndex(1).getLabel());
        // The High and Low lines carry the first seven days' maximum and minimum temperatures in
        // order.
        for (int i = 0; i < 7; i++) {
            assertEquals(days.get(i).getTemperatureMax(), data.getLineData().getDataSetByIndex(0).getYVals().get(i).getVal(), 0.01);
            assertEquals(days.get(i).getTemperatureMin(), data.getLineData().getDataSetByIndex(1).getYVals().get(i).getVal(), 0.01);
        }
        assertEquals(7, data.getBarData().getDataSetByIndex(0).getYVals().size());
        assertArrayEquals(new String[] {"Raindex", "Snowdex", "High Temp", "Low Temp"}, chart.getLegend().getLabels());
        // 8 rows are the chart row plus 7 day cards.
        assertEquals(8, list.getAdapter().getItemCount());

        DataPoint day = days.get(0);
        assertEquals(time(pager.fioObject, "EEEE", day.getTime()), text(row(list, 1), R.id.cardTime));
        View more = tap(list, 1);
        assertEquals("Sunrise:  " + time(pager.fioObject, "h:mm a", day.getSunriseTime()), text(more, R.id.dailySunriseText));
        assertEquals("Sunset:  " + time(pager.fioObject, "h:mm a", day.getSunsetTime()), text(more, R.id.dailySunsetText));
        // UV is ozone × (1 + elevation in km × 0.06) × (1 − cloud cover) / 25, rounded.
        long uv = Math.round(Double.valueOf(day.getOzone()) * (1 + daily.elevation / 1000 * 0.06) * (1 - Double.valueOf(day.getCloudClover())) / 25);
        assertEquals("UV Index: " + uv, text(more, R.id.dailyUVtext));
        // A second tap closes the details again before scrolling.
        tap(list, 1);
        scrollCheckingIcons(list, 1, days);
        scrollCheckingIcons(list, -1, days);
    }

    @Test
    public void siUnitsLabelWindInMetresPerSecondAndVisibilityInKilometres() throws Exception {
        FragmentPager pager = launch(40.7128, -74.0060, "New York, NY");
        PreferenceManager.getDefaultSharedPreferences(pager).edit().putString("display_degrees", "si").commit();
        RecyclerView hourly = (RecyclerView) show(pager, new HourlyFragment(), json -> { })
                .getView().findViewById(R.id.hourlyRecyclerView);
        DataPoint hour = pager.fioObject.getHourly().getData().get(0);
        View more = tap(hourly, 1);
        assertEquals("Wind:  " + hour.getWindSpeed() + " m/s", text(more, R.id.windtext));
        assertEquals("Visibility:  " + hour.getVisibility() + "km", text(more, R.id.moreInfoVisibility));

        RecyclerView daily = (RecyclerView) show(pager, new DailyFragment(), json -> { })
                .getView().findViewById(R.id.dailyRecyclerView);
        DataPoint day = pager.fioObject.getDaily().getData().get(0);
        more = tap(daily, 1);
        assertEquals("Wind:  " + day.getWindSpeed() + " m/s", text(more, R.id.dailyWindText));
        assertEquals("Visibility:  " + day.getVisibility() + "km", text(more, R.id.dailyVisibilityText));
    }

    @Test
    public void dailyBarsKeepTheirColoursWhenADayLacksMaximumIntensity() throws Exception {
        FragmentPager pager = launch(39.7392, -104.9903, "Denver, CO");
        DailyFragment daily = show(pager, new DailyFragment(), json -> {
            JsonArray days = json.getAsJsonObject("daily").getAsJsonArray("data");
            // Day 1 loses its maximum intensity and must get colour 0. Day 2 gets rain values and
            // must get Color.GREEN.
            days.get(1).getAsJsonObject().remove("precipIntensityMax");
            JsonObject rain = days.get(2).getAsJsonObject();
            rain.addProperty("precipIntensityMax", "0.2");
            rain.addProperty("precipIntensity", "0.1");
            rain.addProperty("precipType", "rain");
        });
        RecyclerView list = (RecyclerView) daily.getView().findViewById(R.id.dailyRecyclerView);
        CombinedChart chart = (CombinedChart) row(list, 0).findViewById(R.id.dailyChart);
        List<Integer> colours = chart.getData().getBarData().getDataSetByIndex(0).getColors();
        assertEquals(7, colours.size());
        assertEquals(0, (int) colours.get(1));
        assertEquals(Color.GREEN, (int) colours.get(2));
    }

    @Test
    public void dailyUvIndexFollowsElevation() throws Exception {
        FragmentPager pager = launch(39.7392, -104.9903, "Denver, CO");
        DailyFragment daily = show(pager, new DailyFragment(), json -> {
            JsonObject day = json.getAsJsonObject("daily").getAsJsonArray("data").get(0).getAsJsonObject();
            day.addProperty("ozone", "350");
            day.addProperty("cloudCover", "0.2");
        });
        RecyclerView list = (RecyclerView) daily.getView().findViewById(R.id.dailyRecyclerView);
        String[] uv = new String[2];
        for (int i = 0; i < 2; i++) {
            // Elevation is set to 0, then to 2000 m, before each opening tap. The second tap
            // closes the row, so the next tap rebuilds the text with the new elevation.
            daily.elevation = i * 2000.0;
            uv[i] = text(tap(list, 1), R.id.dailyUVtext);
            tap(list, 1);
        }
        // 350 * 0.8 / 25 = 11.2; at 2000 m * 1.12 = 12.54
        assertArrayEquals(new String[] {"UV Index: 11", "UV Index: 13"}, uv);
    }

    private static GoogleMap map(Fragment radar) {
        // A one-slot array lets the lambda hand the map out. idle() runs the getMapAsync callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) radar.getChildFragmentManager().findFragmentById(R.id.radarMap)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static String radarUrl() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("wuURL:");
        // The last message logged under "wuURL:" is the most recent radar request.
        return logs.get(logs.size() - 1).msg;
    }

    // The screen draws the window (Ion starts an image view's load when it is drawn).
    private static ImageView radarImage(FragmentPager pager, FrameLayout mapView) throws Exception {
        View screen = pager.getWindow().getDecorView();
        Host.idleUntil(() -> {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            View top = mapView.getChildAt(mapView.getChildCount() - 1);
            // The looper keeps running until the top child of the map view is an ImageView whose
            // drawable has loaded.
            return top instanceof ImageView && ((ImageView) top).getDrawable().getIntrinsicWidth() > 0;
        });
        ImageView image = (ImageView) mapView.getChildAt(mapView.getChildCount() - 1);
        // The radar image is a quarter of the map view in each dimension.
        assertEquals(mapView.getWidth() / 4, image.getDrawable().getIntrinsicWidth());
        assertEquals(mapView.getHeight() / 4, image.getDrawable().getIntrinsicHeight());
        return image;
    }

    private static void assertBounds(GoogleMap map, String url) {
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        // The URL must carry the visible bounds as maxlat, maxlon, minlat and minlon in that
        // order, followed by "&".
        assertTrue(url, url.contains("maxlat=" + b.northeast.latitude + "&maxlon=" + b.northeast.longitude
                + "&minlat=" + b.southwest.latitude + "&minlon=" + b.southwest.longitude + "&"));
    }

    @Test
    public void radarPage() throws Exception {
        FragmentPager pager = launch(40.7128, -74.0060, "New York, NY");
        // On to the radar before its map has been handed over: the map's loaded callback loads it.
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2, false);
        Fragment radar = Host.page(pager, 3);
        GoogleMap map = map(radar);
        assertEquals(pager.fioObject.getLatitude(), map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(pager.fioObject.getLongitude(), map.getCameraPosition().target.longitude, 1e-9);
        // The camera starts centred on the forecast's coordinates at zoom 7.
        assertEquals(7f, map.getCameraPosition().zoom, 0f);
        FrameLayout mapView = (FrameLayout) radar.getView().findViewById(R.id.radarMap);
        ImageView first = radarImage(pager, mapView);
        assertTrue(radarUrl().contains("/animatedradar/image.gif?"));
        assertBounds(map, radarUrl());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, -75.17), 7));
        idle();
        // Moving the camera removes the old overlay at once.
        assertEquals(-1, mapView.indexOfChild(first));
        // No new image appears 1.9 s after the move, but one has arrived by 2 s, so the reload is
        // delayed between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(mapView.getChildAt(mapView.getChildCount() - 1) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        radarImage(pager, mapView);
        assertBounds(map, radarUrl());
    }

    @Test
    public void radarEndpointFollowsSouthWestLongitude() throws Exception {
        FragmentPager pager = launch(51.5074, -0.1278, "London, UK");
        Host.page(pager, 2);
        Fragment radar = Host.page(pager, 3);
        GoogleMap map = map(radar);
        radarImage(pager, (FrameLayout) radar.getView().findViewById(R.id.radarMap));
        // The first London view uses the radar/image.gif endpoint.
        assertTrue(radarUrl().contains("/api/YOUR_WUNDERGROUND_API_KEY/radar/image.gif?"));
        // half is the distance from the centre to the west edge. Re-centring at southWest + half
        // puts the west edge exactly on the chosen longitude.
        double half = map.getCameraPosition().target.longitude - map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        double[] southWest = {-12.1, -11.9, 4.9, 5.1};
        // A west edge between about -12 and 5 degrees should pick the radar endpoint. Edges just
        // outside either end should give a URL without "/radar/image.gif?".
        boolean[] radarEndpoint = {false, true, true, false};
        for (int i = 0; i < 4; i++) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, southWest[i] + half), 7));
            // Two seconds covers the delayed reload after the camera move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(southWest[i], map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude, 1e-6);
            assertEquals(radarUrl(), radarEndpoint[i], radarUrl().contains("/radar/image.gif?"));
        }
    }
}

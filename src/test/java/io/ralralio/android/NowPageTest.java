/*
 * Robolectric tests that launch the forecast pager at a fixed device position and place name, then
 * check the Now page against the parsed forecast held in the pager's fioObject. Most tests copy
 * that forecast into a Gson JSON tree, edit fields such as the current time, minutely rain or
 * alerts, and parse it back into fioObject. They then attach a fresh NowFragment, so the page
 * renders the edited data. Expected strings are built by the helpers at the bottom: clock times in
 * the forecast's own time zone, and temperatures cut at the decimal point. The main looper is
 * idled after each click or fragment commit, so posted work and dialogs exist before the asserts
 * run.
 */
package io.ralralio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class NowPageTest {

    /**
     * The place name handed to Host.device in launch; the address bar and the saved row are
     * expected to show it unchanged.
     */
    private static final String PLACE = "New York, NY";

    @Test
    public void nowPageShowsTheForecast() throws Exception {
        FragmentPager p = launch(false);
        WeatherResponse w = p.fioObject;
        assertEquals(hm(w.getCurrently().getTime(), w), text(p.findViewById(R.id.current_time)));
        assertEquals(cut(w.getCurrently().getTemperature()), text(p.findViewById(R.id.current_temperature)));
        assertEquals(cut(w.getDaily().getData().get(0).getTemperatureMax()), text(p.findViewById(R.id.now_temp_high)));
        assertEquals(cut(w.getDaily().getData().get(0).getTemperatureMin()), text(p.findViewById(R.id.now_temp_low)));
        // The summary line shows the minutely summary only while the rain chart is visible, so the
        // expected text depends on which case this forecast produced.
        boolean rain = p.findViewById(R.id.raindexChart).getVisibility() == View.VISIBLE;
        assertEquals(rain ? w.getMinutely().getSummary() : w.getCurrently().getSummary(), text(p.findViewById(R.id.current_summary)));
        View rise = p.findViewById(R.id.sunriseTextView);
        View set = p.findViewById(R.id.sunsetTextView);
        // Exactly one of sunrise and sunset must be visible; the XOR fails when both or neither
        // are shown.
        assertTrue(rise.getVisibility() == View.VISIBLE ^ set.getVisibility() == View.VISIBLE);
        // Whichever is shown must be a 12-hour clock time such as "6:42 AM" or "12:05 PM".
        assertTrue(text(rise.getVisibility() == View.VISIBLE ? rise : set).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertEquals(1, ((LinearLayout) p.findViewById(R.id.layoutSkycon)).getChildCount());
    }

    @Test
    public void savingTheShownPlaceWithABlankNameUsesItsAddress() throws Exception {
        FragmentPager p = launch(false);
        // The place is not saved yet, so the first tap on the address bar opens the naming dialog.
        p.findViewById(R.id.addressBarNow).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Location As", title(dialog));
        // Confirming without typing a name must fall back to the place's address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<SavedLocation> rows = new SavedLocationsHelper(p).getAllSavedLocations();
        assertEquals(1, rows.size());
        assertEquals(PLACE, rows.get(0).getName());
        // Coordinates are stored as strings, so they are compared with String.valueOf of the
        // forecast's doubles.
        assertEquals(String.valueOf(p.fioObject.getLatitude()), rows.get(0).getLatitude());
        assertEquals(String.valueOf(p.fioObject.getLongitude()), rows.get(0).getLongitude());
        assertEquals(PLACE, text(p.findViewById(R.id.currentAddress)));
        ImageView star = (ImageView) p.findViewById(R.id.addSavedLocationNow);
        // After saving, the star icon switches to the platform's ic_menu_myplaces drawable.
        assertEquals(android.R.drawable.ic_menu_myplaces, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second tap on an already saved place opens the saved list instead of the dialog, and
        // no duplicate row is added.
        p.findViewById(R.id.addressBarNow).performClick();
        idle();
        assertEquals(SavedLocationsActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new SavedLocationsHelper(p).getAllSavedLocations().size());
    }

    @Test
    public void firstRunTourShowsSixItemsTurnsOnTheReportAndRestarts() throws Exception {
        // Passing true leaves display_showcase unset, so the first-run tour runs.
        FragmentPager p = launch(true);
        ViewGroup decor = (ViewGroup) p.getWindow().getDecorView();
        for (int i = 1; i <= 6; i++) {
            // No showcase is attached until the main looper's clock moves on; 500 ms is enough for
            // each step to appear.
            assertNull(showcase(decor));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            final TextView gotIt = showcase(decor).getDismissTextView();
            // The dismiss label counts the steps, e.g. the third step reads "GOT IT (3 of 6)".
            assertEquals("GOT IT (" + i + " of 6)", text(gotIt));
            if (i < 6) {
                gotIt.performClick();
            } else {
                // The sixth tap ends the tour, and the test expects Host.exits to report true for
                // it.
                assertTrue(Host.exits(() -> gotIt.performClick()));
            }
        }
        // Ending the tour turns itself off and turns on the daily report at "8:00".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p);
        assertFalse(prefs.getBoolean("display_showcase", true));
        assertTrue(prefs.getBoolean("send_daily_report", false));
        assertEquals("8:00", prefs.getString("send_daily_report_time", null));
        // That report is backed by a repeating alarm at 8:00 local time with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) p.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The tour ends by starting FragmentPager again from the application.
        Intent restart = shadowOf(p.getApplication()).getNextStartedActivity();
        assertEquals(FragmentPager.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void sunriseOrSunsetFollowsTheCurrentTime() throws Exception {
        FragmentPager p = launch(false);
        JsonObject fio = json(p);
        JsonArray days = fio.getAsJsonObject("daily").getAsJsonArray("data");
        long rise = days.get(0).getAsJsonObject().get("sunriseTime").getAsLong();
        long set = days.get(0).getAsJsonObject().get("sunsetTime").getAsLong();
        long next = days.get(1).getAsJsonObject().get("sunriseTime").getAsLong();
        int r = R.id.sunriseTextView;
        int s = R.id.sunsetTextView;
        // Each case is {current time, time expected on screen, view that must show it}, with view
        // ids held as long so all three fit one array. Tracing the cases: a minute before sunrise,
        // today's sunrise is shown. At exactly sunrise, the page switches to sunset, so the
        // boundary counts as daytime. At exactly sunset and after it, the next day's sunrise from
        // daily data[1] is shown.
        long[][] cases = {{rise - 60, rise, r}, {rise, set, s}, {(rise + set) / 2, set, s}, {set, next, r}, {set + 60, next, r}};
        for (long[] c : cases) {
            fio.getAsJsonObject("currently").addProperty("time", c[0]);
            View v = show(p, fio);
            // hm reads the zone from p.fioObject, which show has just replaced with the edited
            // forecast.
            assertEquals(hm(c[0], p.fioObject), text(v.findViewById(R.id.current_time)));
            assertEquals(View.VISIBLE, v.findViewById((int) c[2]).getVisibility());
            assertEquals(hm(c[1], p.fioObject), text(v.findViewById((int) c[2])));
            // The other of the two views must be GONE, not merely empty.
            assertEquals(View.GONE, v.findViewById(c[2] == r ? s : r).getVisibility());
        }
    }

    @Test
    public void raindexChartOnlyWithMinutelyRain() throws Exception {
        FragmentPager p = launch(false);
        JsonObject fio = json(p);
        String now = fio.getAsJsonObject("currently").get("summary").getAsString();
        JsonObject minutely = fio.getAsJsonObject("minutely");
        // Every minute is marked as rain at intensity 0.02, and the minutely summary is given a
        // known text to look for.
        minutely.addProperty("summary", "Light rain for the hour.");
        minutely.addProperty("icon", "rain");
        for (JsonElement e : minutely.getAsJsonArray("data")) {
            e.getAsJsonObject().addProperty("precipType", "rain");
            e.getAsJsonObject().addProperty("precipIntensity", "0.02");
        }
        View v = show(p, fio);
        LineChart chart = (LineChart) v.findViewById(R.id.raindexChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The chart's first data set must hold 60 values, one per minute entry.
        assertEquals(60, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals("Light rain for the hour.", text(v.findViewById(R.id.current_summary)));

        // With every minute dry and no precipType, the chart hides and the summary falls back to
        // the current conditions.
        for (JsonElement e : minutely.getAsJsonArray("data")) {
            e.getAsJsonObject().remove("precipType");
            e.getAsJsonObject().addProperty("precipIntensity", "0");
        }
        v = show(p, fio);
        assertEquals(View.GONE, v.findViewById(R.id.raindexChart).getVisibility());
        assertEquals(now, text(v.findViewById(R.id.current_summary)));

        // A forecast with no minutely block at all must behave the same as a dry one.
        fio.remove("minutely");
        v = show(p, fio);
        assertEquals(View.GONE, v.findViewById(R.id.raindexChart).getVisibility());
        assertEquals(now, text(v.findViewById(R.id.current_summary)));
    }

    @Test
    public void officialAlertsOpenOneAfterAnother() throws Exception {
        FragmentPager p = launch(false);
        JsonObject fio = json(p);
        JsonArray alerts = new JsonArray();
        // Two alerts, titled "Alert 1" and "Alert 2", with matching details text.
        for (int i = 1; i <= 2; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("title", "Alert " + i);
            a.addProperty("description", "Details " + i);
            alerts.add(a);
        }
        fio.add("alerts", alerts);
        View icon = show(p, fio).findViewById(R.id.officialAlertsImage);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alert 1", title(first));
        // While another alert follows, the positive button offers "Next Alert".
        assertEquals("Next Alert", text(first.getButton(DialogInterface.BUTTON_POSITIVE)));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the next alert dismisses the previous dialog instead of stacking them.
        assertFalse(first.isShowing());
        assertEquals("Alert 2", title(second));
        assertEquals("Details 2", text(second.findViewById(android.R.id.message)));
        // The last alert hides the positive button, leaving only "Close".
        assertEquals(View.GONE, second.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Close", text(second.getButton(DialogInterface.BUTTON_NEGATIVE)));

        // Without an alerts array, the alert icon is GONE.
        fio.remove("alerts");
        assertEquals(View.GONE, show(p, fio).findViewById(R.id.officialAlertsImage).getVisibility());
    }

    private static FragmentPager launch(boolean tour) throws Exception {
        Application app = Host.device(40.7128, -74.0060, PLACE);
        // display_showcase is committed before the activity starts; commit writes at once, so the
        // pager already sees the tour as done.
        if (!tour) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("display_showcase", false).commit();
        }
        return Host.launch(new Intent(app, FragmentPager.class));
    }

    private static JsonObject json(FragmentPager p) {
        // Gives an editable JSON copy; edits do not reach p.fioObject until show parses it back.
        return new Gson().toJsonTree(p.fioObject).getAsJsonObject();
    }

    // Shows a new Now page for the edited forecast.
    private static View show(FragmentPager p, JsonObject fio) {
        // The forecast is swapped in before the commit, so the fragment built by commitNow renders
        // the edited data.
        p.fioObject = new Gson().fromJson(fio, WeatherResponse.class);
        NowFragment page = new NowFragment();
        // The page is added over android.R.id.content, and only its own returned view is read, so
        // the pager's existing pages do not affect the asserts.
        p.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page.getView();
    }

    /**
     * Scans only the decor view's direct children. It returns null when no showcase is attached
     * and fails if two are attached at once.
     */
    private static MaterialShowcaseView showcase(ViewGroup decor) {
        MaterialShowcaseView found = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                assertNull(found);
                found = (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return found;
    }

    private static String hm(long seconds, WeatherResponse w) {
        // The pattern uses the default locale, and the zone comes from the forecast, e.g. 19:05 in
        // that zone gives "7:05 PM".
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        format.setTimeZone(TimeZone.getTimeZone(w.getTimezone()));
        return format.format(new Date(seconds * 1000L));
    }

    private static String cut(double degrees) {
        // Drops everything from the decimal point and appends a degree sign, so it truncates
        // rather than rounds: 72.6 gives "72°" and -3.9 gives "-3°".
        return String.valueOf(degrees).replaceAll("\\..*", "") + "\u00B0";
    }

    private static String title(AlertDialog dialog) {
        // AppCompat dialogs put their title in the appcompat alertTitle view.
        return text(dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

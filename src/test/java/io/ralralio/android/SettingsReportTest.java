/*
 * Robolectric tests for the settings screens, the daily report's preferences and alarm, the report
 * notification built by NotificationIntentService, and static FragmentPager helpers for
 * precipitation scales, axis labels and wind direction. Preferences change either through click,
 * which taps a row as a user would, or by committing the default SharedPreferences directly.
 * Alarms are read back from ShadowAlarmManager. The main looper is idled after starts and taps so
 * listeners and dialogs have run.
 */
package io.ralralio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Build;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.johnhiott.darkskyandroidlib.models.DataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SettingsReportTest {

    @Test
    public void settings() {
        Host.device(40.7128, -74.006, "New York, NY");
        final SettingsActivity activity = start(SettingsActivity.class);
        PreferenceFragment f = fragment(activity);
        // The units list offers four codes in this exact order.
        assertArrayEquals(new CharSequence[]{"us", "si", "ca", "uk2"},
                ((ListPreference) f.findPreference("display_degrees")).getEntryValues());
        click(f, "use_beta_channel");
        Dialog beta = ShadowDialog.getLatestDialog();
        assertTrue(beta.isShowing());
        assertNotNull(find(beta.getWindow().getDecorView(), TextView.class, "BETA Release Channel"));
        // On ordinary hardware, the liveData and fakeDataType entries are absent.
        assertNull(f.findPreference("liveData"));
        assertNull(f.findPreference("fakeDataType"));

        // Setting Build.HARDWARE to "ranchu" makes them appear, checked only on a screen started
        // after the change.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "ranchu");
        PreferenceFragment emulator = fragment(start(SettingsActivity.class));
        assertNotNull(emulator.findPreference("liveData"));
        assertNotNull(emulator.findPreference("fakeDataType"));

        // Up from settings must open FragmentPager with exactly CLEAR_TOP and NEW_TASK set, and
        // finish this screen.
        assertTrue(Host.exits(() -> shadowOf(activity).clickMenuItem(android.R.id.home)));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentPager.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, up.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dailyReportSettings() {
        PreferenceFragment f = fragment(start(NotificationSettings.class));
        Preference time = f.findPreference("send_daily_report_time");
        Preference sound = f.findPreference("daily_report_sound");
        Preference vibration = f.findPreference("daily_report_vibration");
        // While the report is off, the time row is disabled and shows a hint instead of a time.
        assertFalse(time.isEnabled());
        assertEquals("Enable above, then set the time.", time.getSummary());

        // Times are stored as unpadded "h:m"; the summary pads the minute, turning "7:5" into
        // "7:05".
        prefs().edit().putString("send_daily_report_time", "7:5").commit();
        click(f, "send_daily_report");
        assertTrue(time.isEnabled() && sound.isEnabled() && vibration.isEnabled());
        assertEquals("Currently set at 7:05", time.getSummary());
        // Turning off, removing the stored time and turning on again must still enable the time
        // row.
        click(f, "send_daily_report");
        prefs().edit().remove("send_daily_report_time").commit();
        click(f, "send_daily_report");
        assertTrue(time.isEnabled());
        prefs().edit().putString("send_daily_report_time", "7:5").commit();

        click(f, "send_daily_report_time");
        AlertDialog dialog = (AlertDialog) ((DialogPreference) time).getDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class, null);
        // The picker opens at the stored minute, 5 from "7:5".
        assertEquals(5, (int) picker.getCurrentMinute());
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stores "6:45" and schedules an alarm at 6:45.
        assertEquals("6:45", prefs().getString("send_daily_report_time", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        click(f, "send_daily_report");
        // Turning the report off disables all three rows, restores the hint and cancels the alarm.
        assertFalse(time.isEnabled() || sound.isEnabled() || vibration.isEnabled());
        assertEquals("Enable above, then set the time.", time.getSummary());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        click(f, "send_daily_report");
        // Turning it on again reschedules at the stored 6:45 without reopening the picker.
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        click(f, "send_daily_report");
        // The off state persists, so a newly started screen shows the time row disabled.
        assertFalse(fragment(start(NotificationSettings.class)).findPreference("send_daily_report_time").isEnabled());
    }

    @Test
    public void dailyReportNotification() throws Exception {
        Application app = Host.device(39.7817, -89.6501, "Springfield, IL");
        Address place = HostGeocoder.places.get(0);
        place.setAddressLine(1, "Springfield");
        place.setAddressLine(2, "IL 62701");
        // The tour is skipped and vibration is turned on before the pager loads a forecast.
        prefs().edit().putBoolean("display_showcase", false).putBoolean("daily_report_vibration", true).commit();
        FragmentPager pager = Host.launch(new Intent(app, FragmentPager.class));

        // Scheduling and then firing the alarm should start NotificationIntentService.
        NotificationEventReceiver.setupAlarm(app);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), start.getComponent().getClassName());
        // The service's worker thread waits for the forecast, holding the wake lock until then.
        NotificationIntentService service = Robolectric.buildIntentService(NotificationIntentService.class, start).create().get();
        // onHandleIntent runs on its own thread because it blocks while this thread keeps the main
        // looper turning.
        Thread worker = new Thread(() -> service.onHandleIntent(start));
        worker.start();
        worker.join(1000);
        // One second later, the worker is still waiting and holds the wake lock.
        assertTrue(worker.isAlive() && ShadowPowerManager.getLatestWakeLock().isHeld());
        Host.idleUntil(() -> !worker.isAlive());
        // The lock is released once the worker finishes.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        DataPoint today = pager.fioObject.getDaily().getData().get(0);
        assertEquals(whole(today.getTemperatureMax()) + "°/" + whole(today.getTemperatureMin()) + "° - Springfield, IL 62701",
                shadowOf(n).getContentTitle());
        assertEquals(today.getSummary(), shadowOf(n).getContentText());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        // Vibration is on, so the pattern is {1000, 1000}, and sound uses the system default.
        assertArrayEquals(new long[]{1000, 1000}, n.vibrate);
        assertEquals(FragmentPager.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A place the geocoder doesn't know is named by its coordinates.
        HostGeocoder.places.clear();
        Thread unnamed = new Thread(() -> service.onHandleIntent(start));
        unnamed.start();
        Host.idleUntil(() -> !unnamed.isAlive());
        // With no address, the place part becomes "latitude, longitude" from the forecast.
        assertEquals(whole(today.getTemperatureMax()) + "°/" + whole(today.getTemperatureMin()) + "° - "
                + pager.fioObject.getLatitude() + ", " + pager.fioObject.getLongitude(),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void alarmTime() {
        Application app = RuntimeEnvironment.getApplication();
        // One report time two hours back and one two hours ahead; both must fire within the next
        // day, so a time already passed rolls over to tomorrow. For example, at 10:30 the -2 case
        // stores "8:30" and triggers tomorrow at 8:30.
        for (int hours : new int[]{-2, 2}) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, hours);
            long now = System.currentTimeMillis();
            prefs().edit().putString("send_daily_report_time", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)).commit();
            NotificationEventReceiver.setupAlarm(app);
            // Each setupAlarm call leaves exactly one alarm, replacing the earlier one.
            assertEquals(1, alarms().getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(c.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(c.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
            // The trigger lands on a whole minute, with seconds at zero.
            assertEquals(0, at.get(Calendar.SECOND));
        }
        NotificationEventReceiver.deleteAlarm(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void precipScalesAndAxisLabels() {
        // Amounts ascend from none to very heavy, so every scale can be checked for growth.
        float[] amounts = {0f, 0.005f, 0.03f, 0.2f, 0.5f, 1f, 3f, 10f, 50f};
        float rain = -1, hourly = -1, daily = -1;
        for (float x : amounts) {
            float r = FragmentPager.precipVal2Raindex(x);
            float h = FragmentPager.precipVal2SnowdexNowHourly(x);
            float d = FragmentPager.precipVal2SnowdexDaily(x);
            // Each scale rises strictly until it reaches its cap of 5, then may stay there.
            assertTrue((r > rain || r == 5) && (h > hourly || h == 5) && (d > daily || d == 5));
            // At the same amount, the daily snow scale never rises above the hourly one.
            assertTrue(r <= 5 && h <= 5 && d <= h);
            rain = r;
            hourly = h;
            daily = d;
        }
        assertEquals(0f, FragmentPager.precipVal2Raindex(0f), 0f);
        assertEquals(0f, FragmentPager.precipVal2SnowdexNowHourly(0f), 0f);
        assertEquals(0f, FragmentPager.precipVal2SnowdexDaily(0f), 0f);
        assertTrue(rain == 5 && hourly == 5 && daily == 5);
        // At an amount of 1, the daily scale stays strictly below the hourly one.
        assertTrue(FragmentPager.precipVal2SnowdexDaily(1f) < FragmentPager.precipVal2SnowdexNowHourly(1f));

        FragmentPager.RaindexCustomLabelText labels = new FragmentPager.RaindexCustomLabelText();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        // Axis steps 0 to 5 each get a non-empty label, all distinct.
        for (int step = 0; step <= 5; step++) {
            String label = labels.getFormattedValue(step, null);
            assertFalse(label.isEmpty());
            assertTrue(seen.add(label));
        }
        // Degree labels drop decimals and append °, so 72f gives "72°".
        assertEquals("72°", new FragmentPager.CustomDegreeVals().getFormattedValue(72f, null));
    }

    @Test
    public void windDirection() {
        Application app = RuntimeEnvironment.getApplication();
        // Both 0 and 359 count as north, so the compass wraps around.
        float[] bearings = {0, 45, 359, 180, 270};
        String[] expected = {"n", "ne", "n", "s", "w"};
        for (int i = 0; i < bearings.length; i++) {
            String dir = new FragmentPager().windDirection(bearings[i]);
            assertEquals(expected[i], dir);
            // Each direction must name an existing drawable, wind_<dir>.
            assertNotEquals(0, app.getResources().getIdentifier("wind_" + dir, "drawable", app.getPackageName()));
        }
    }

    private static <A extends Activity> A start(Class<A> type) {
        A activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    // Taps the preference's row in the fragment's list, as a user does.
    private static void click(PreferenceFragment f, String key) {
        // Finds the row whose item is the very Preference object for key and clicks it with a
        // freshly built row view; an unknown key clicks nothing.
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == f.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        // A null text matches any view of the type; a non-null text needs type to be a TextView
        // type, since the view is cast to TextView.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String whole(double value) {
        String s = String.valueOf(value);
        // Keeps only the digits before the decimal point, so it truncates: 84.7 gives "84" and
        // -2.3 gives "-2".
        return s.substring(0, s.indexOf('.'));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

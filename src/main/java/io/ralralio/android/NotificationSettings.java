/*
 * Shows the daily-report notification settings in an activity with a custom action-bar header and
 * an up button. The nested preference fragment connects the "send_daily_report" switch to
 * NotificationEventReceiver, so the alarm is set up or removed as the switch changes. It also
 * enables or disables the time, sound and vibration rows to match. The report-time summary is
 * rebuilt from the stored "H:M" string when the fragment is created and after each switch change.
 */
package io.ralralio.android;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

public class NotificationSettings extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ActionBar actionBar = getSupportActionBar();
		// setDisplayOptions replaces every display flag with the custom-view flag; the next two
		// calls then add the up affordance back.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.settings_header, null);
		actionBar.setCustomView(v);

		// The fragment fills the activity's content area directly, so no layout is set with
		// setContentView.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes to the parent activity declared for this one and finishes this screen.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.notification_settings);

			final Preference reportTime = getPreferenceManager().findPreference("send_daily_report_time");
			final Preference sound = getPreferenceManager().findPreference("daily_report_sound");
			final Preference vibrate = getPreferenceManager().findPreference("daily_report_vibration");

			Preference dailyheaderbutton = getPreferenceManager().findPreference("send_daily_report");
			dailyheaderbutton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					if (newValue.toString() == "true") {
						Log.d("newValue set to ", "true");

						// The stored time has the form "H:M"; for example "7:5" becomes "Currently
						// set at 7:05", because only the minutes are zero-padded.
						if (reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null) != null) {
							Log.d("ReportTime: ", reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null));
							String time = reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null);
							String [] divided = time.split(":");

							reportTime.setSummary("Currently set at "+divided[0]+":"+String.format("%02d", Integer.valueOf(divided[1])));
							reportTime.setEnabled(true);
							// The alarm is scheduled only when a time has already been saved;
							// otherwise the row just asks for one.
							NotificationEventReceiver.setupAlarm(AnalyticsApplication.getAppContext());
						} else {
							// No time yet: the row stays open so that one can be set.
							reportTime.setEnabled(true);
							reportTime.setSummary("Enable above, then set the time.");

						}
						sound.setEnabled(true);
						vibrate.setEnabled(true);

					} else {
						Log.d("newValue set to ", "false");
						// Turning the report off removes the alarm and greys out all three
						// dependent rows.
						NotificationEventReceiver.deleteAlarm(AnalyticsApplication.getAppContext());
						reportTime.setEnabled(false);
						reportTime.setSummary("Enable above, then set the time.");
						sound.setEnabled(false);
						vibrate.setEnabled(false);
					}
					return true;
				}
			});

			// On creation the summary shows the saved time, formatted the same way as in the
			// switch listener.
			if (reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null)!=null) {
				Log.d("ReportTime: ",reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null));
				String time = reportTime.getPreferenceManager().getSharedPreferences().getString("send_daily_report_time", null);
				String [] divided = time.split(":");

				reportTime.setSummary("Currently set at "+divided[0]+":"+String.format("%02d", Integer.valueOf(divided[1])));
			} else {
				// The switch's dependency keeps the row disabled while the report is off.
				reportTime.setEnabled(true);
				reportTime.setSummary("Enable above, then set the time.");

			}

			// Returning false tells the preference framework not to store newValue itself. The
			// activity is then relaunched with its own intent, so every summary is rebuilt from
			// the stored preferences.
			reportTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					getActivity().finish();
					startActivity(getActivity().getIntent());
					return false;
				}
			});
		}
	}
}

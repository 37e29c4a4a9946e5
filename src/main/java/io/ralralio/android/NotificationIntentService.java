/*
 * Builds and posts a daily weather notification in the background when asked with the start
 * action, and releases the caller's wake lock afterwards. The start path reads the last saved
 * forecast from shared preferences only for its coordinates. It reverse-geocodes those
 * coordinates, fetches a fresh forecast from either the live API or a test source, and turns the
 * first daily data point into the notification. The worker thread waits on a latch until the
 * forecast callback has run, so the wake lock is released only after that callback has finished.
 */
package io.ralralio.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationIntentService extends IntentService {
	/**
	 * Serves both as the notification id and as the PendingIntent request code, so each new post
	 * replaces the previous daily notification instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 0;
	private static final String ACTION_START = "ACTION_START";
	private static final String ACTION_DELETE = "ACTION_DELETE";

	private SharedPreferences userSettings;
	private Boolean useLiveData;
	private RequestBuilder weather;
	private RequestBuilderTest weatherTest;

	/**
	 * Decoded from the "lastFIOobject" preference; only its latitude and longitude feed the new
	 * request.
	 */
	WeatherResponse savedfioObject;

	/**
	 * Create an Intent to start this service for a notification
	 *
	 * @param context from calling activity/broadcast
	 */

	public static Intent createIntentStartNotificationService(Context context) {
		Intent intent = new Intent(context, NotificationIntentService.class);
		intent.setAction(ACTION_START);
		return intent;
	}

	public static Intent createIntentDeleteNotification(Context context) {
		Intent intent = new Intent(context, NotificationIntentService.class);
		intent.setAction(ACTION_DELETE);
		return intent;
	}

	public NotificationIntentService() {
		super(NotificationIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(getClass().getSimpleName(), "onHandle Intent triggered.");
		try {

			String action = intent.getAction();
			if (ACTION_START.equals(action)) {
				processStartNotification();
				Log.d(getClass().getSimpleName(), "Notification created.");
			}
			if (ACTION_DELETE.equals(action)) {
				processDeleteNotification(intent);
				Log.d(getClass().getSimpleName(), "Notification cleared.");
			}

		} finally {
			// Runs even when processing throws, so the wake lock taken by the
			// WakefulBroadcastReceiver that started this service is always released.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	public void processStartNotification() {
		Log.d("Alert", "Made it to process notification");
		// Preferences are reread on every run, so a settings change takes effect at the next
		// notification; live data is the default when "liveData" was never set.
		userSettings = PreferenceManager.getDefaultSharedPreferences(AnalyticsApplication.getAppContext());
		useLiveData = userSettings.getBoolean("liveData", true);

		Gson gson = new Gson();
		String json = userSettings.getString("lastFIOobject",null);
		// Without a stored forecast there are no coordinates to query, so no notification is built
		// at all.
		if (json != null) {
			Log.d("Notification: ", "Found valid object to use");
			savedfioObject = gson.fromJson(json, WeatherResponse.class);
		} else {
			Log.d("Notification: ", "No valid fio. Skipped.");
			return;
		}

		// Picks the data source: the live forecast API, or the test builder seeded with the
		// "fakeDataType" preference, which defaults to "rain".
		if (useLiveData == true) {
			ForecastApi.create("YOUR_DARK_SKY_API_KEY");
			weather = new RequestBuilder();
		} else {
			ForecastApiTest.create(userSettings.getString("fakeDataType", "rain"));
			weatherTest = new RequestBuilderTest();
		}
		final Request request = new Request();

		request.setLat(Double.toString(savedfioObject.getLatitude()));
		request.setLng(Double.toString(savedfioObject.getLongitude()));
		request.setUnits(Request.Units.AUTO);
		request.setLanguage(Request.Language.ENGLISH);

		Geocoder geocoder = new Geocoder(this);
		List<Address> matches = null;
		try {
			Log.d("Alert", "Made it to geocoder try...");
			// Asks for at most one address. An IOException here jumps to the catch below, which
			// skips the weather request as well, so a geocoder failure means no notification.
			matches = geocoder.getFromLocation(savedfioObject.getLatitude(), savedfioObject.getLongitude(), 1);
			// bestMatch is null when the geocoder returns no results; the title then names the
			// coordinates instead.
			final Address bestMatch = (matches.isEmpty() ? null : matches.get(0));
			// The request answers on the main thread; this worker waits for that answer, so the
			// wake lock is held until the notification is posted or the request has failed.
			final CountDownLatch answered = new CountDownLatch(1);
			Thread.sleep(1);
			if (useLiveData) {
				weather.getWeather(request, new Callback<WeatherResponse>() {
					@Override
					public void success(WeatherResponse weatherResponse, Response response) {
						// The first entry of the daily block is taken as today's forecast.
						DataPoint today = weatherResponse.getDaily().getData().get(0);

						// The notification is posted only when the response carries a minutely
						// block; otherwise the callback just releases the latch.
						if (weatherResponse.getMinutely() != null) {
							String zip = (bestMatch != null ? bestMatch.getAddressLine(1) + ", " + bestMatch.getAddressLine(2)
									: savedfioObject.getLatitude() + ", " + savedfioObject.getLongitude());
							Log.d("Geocoder results:", zip);

							String dailyHigh = String.valueOf(today.getTemperatureMax());
							String dailyLow = String.valueOf(today.getTemperatureMin());
							NotificationCompat.Builder builder =
									new NotificationCompat.Builder(getApplication());


							// Temperatures are truncated, not rounded, by cutting at the decimal
							// point: a max of 71.6 and a min of 55.2 give "71°/55° - " followed by
							// the place.
							builder.setContentTitle(dailyHigh.substring(0, dailyHigh.indexOf('.')) +
									"°/" + dailyLow.substring(0, dailyLow.indexOf('.')) + "° - " + zip)
									.setContentText(today.getSummary())
									.setSmallIcon(R.drawable.sunrise_cal)
									.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
							// Sound is on unless turned off in settings, and vibration is off
							// unless turned on; the pattern {1000, 1000} waits one second and then
							// vibrates for one second.
							if (userSettings.getBoolean("daily_report_sound", true)) {
								builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
								Log.d("Notification:", "Sound to be played.");
							}
							if (userSettings.getBoolean("daily_report_vibration", false)) {
								builder.setVibrate(new long[]{1000, 1000});
								Log.d("Notification:", "Vibration to be played.");
							}
							// Tapping opens FragmentPager. FLAG_UPDATE_CURRENT reuses any existing
							// PendingIntent with this request code and updates it.
							builder.setContentIntent(PendingIntent.getActivity(getApplication(),
									NOTIFICATION_ID, new Intent(
											getApplication(), FragmentPager.class),
									PendingIntent.FLAG_UPDATE_CURRENT));
							// Dismissing the notification fires the intent that
							// NotificationEventReceiver.getDeleteIntent returns; auto-cancel then
							// removes the notification when it is tapped.
							builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(getApplication()));
							builder.setAutoCancel(true);

							NotificationManager notificationManager =
									(NotificationManager) getApplication().getSystemService(
											Context.NOTIFICATION_SERVICE);
							notificationManager.notify(NOTIFICATION_ID, builder.build());

						}
						// Counted down whether or not a notification was posted, so the wait below
						// always ends after a success.
						answered.countDown();

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d("Failure", "Error while calling: " + retrofitError.getUrl());
						Log.d("Failsure", retrofitError.toString());
						// A failed request must also release the latch, or the worker would stay
						// blocked in await and the wake lock would never be released.
						answered.countDown();

					}
				});
			} else {
				// Same notification building as the live branch, fed by the test request builder
				// instead.
				weatherTest.getWeather(request, new Callback<WeatherResponse>() {
					@Override
					public void success(WeatherResponse weatherResponse, Response response) {
						Log.d("Alert", "Made it to successful weather response");
						DataPoint today = weatherResponse.getDaily().getData().get(0);

						if (weatherResponse.getMinutely() != null) {
							String zip = (bestMatch != null ? bestMatch.getAddressLine(1) + ", " + bestMatch.getAddressLine(2)
									: savedfioObject.getLatitude() + ", " + savedfioObject.getLongitude());
							Log.d("Geocoder results:", zip);

							String dailyHigh = String.valueOf(today.getTemperatureMax());
							String dailyLow = String.valueOf(today.getTemperatureMin());
							NotificationCompat.Builder builder =
									new NotificationCompat.Builder(getApplication());


							builder.setContentTitle(dailyHigh.substring(0, dailyHigh.indexOf('.')) +
									"°/" + dailyLow.substring(0, dailyLow.indexOf('.')) + "° - " + zip)
									.setContentText(today.getSummary())
									.setSmallIcon(R.drawable.sunrise_cal)
									.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
							if (userSettings.getBoolean("daily_report_sound", true)) {
								builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
								Log.d("Notification:", "Sound to be played.");
							}
							if (userSettings.getBoolean("daily_report_vibration", false)) {
								builder.setVibrate(new long[]{1000, 1000});
								Log.d("Notification:", "Vibration to be played.");
							}
							builder.setContentIntent(PendingIntent.getActivity(getApplication(),
									NOTIFICATION_ID, new Intent(
											getApplication(), FragmentPager.class),
									PendingIntent.FLAG_UPDATE_CURRENT));
							builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(getApplication()));
							builder.setAutoCancel(true);

							NotificationManager notificationManager =
									(NotificationManager) getApplication().getSystemService(
											Context.NOTIFICATION_SERVICE);
							notificationManager.notify(NOTIFICATION_ID, builder.build());

						}
						answered.countDown();

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d("Failure", "Error while calling: " + retrofitError.getUrl());
						Log.d("Failure", retrofitError.toString());
						answered.countDown();

					}
				});

			}
			// Blocks this worker thread until one of the callbacks counts down. An interrupt ends
			// the wait and the method just returns.
			answered.await();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}


	}

	private void processDeleteNotification(Intent intent) {
	}


}

/*
 * Shows the current-conditions page of the forecast pager. It takes the forecast held by
 * FragmentPager, or the last one saved in preferences, and fills in the local time, the
 * temperatures, the summary, the next sunrise or sunset, the sky icon and the address. When the
 * forecast has a minutely block, it also builds a 60-minute precipitation chart. generateLineData
 * fills both the chart's data set and checkforRain, and onCreateView reads that list afterwards to
 * decide whether the chart is shown; CustomTimeVals maps chart x indexes back to minutely clock
 * times. The address bar saves the place through SavedLocationsHelper or opens the saved-locations
 * list, and a first-run tour restarts the app when it ends.
 */
package io.ralralio.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.AlertsBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

/**
 * Pull-to-refresh is wired to this fragment itself, so onRefresh below runs when the user drags
 * the swipe container down.
 */
public class NowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private FragmentPager fragmentPager;
    /**
     * Forecast this page renders; it is read from FragmentPager when the view is created, and the
     * alert dialogs, the chart formatter and the save-location dialog all read it later through
     * this field.
     */
    private WeatherResponse fioObject;
    DisplayMetrics displayMetrics;
    float density;
    int squareSize;
    View layoutView;
    LineChart chart;
    SwipeRefreshLayout swipeLayout;
    /**
     * Unit setting from FragmentPager; only the value "us" (any case) makes generateLineData pass
     * precipitation values through unscaled.
     */
    String displayDegrees;
    String currentSummaryText;
    /**
     * True only when the forecast carries a minutely block; every chart step depends on it,
     * because the chart reads that block.
     */
    private Boolean canShowRaindex = false;
    ImageView officialAlerts;
    RelativeLayout addressBar;
    Boolean displayShowcase;
    TextView currentSummary;
    /**
     * One Raindex value per charted minute, written by generateLineData and read by the
     * Collections.max check in onCreateView; it is cleared before each rebuild so that a recreated
     * view does not keep earlier minutes.
     */
    ArrayList<Float> checkforRain = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycle - Now", "onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LifeCycle - Now", "onCreateView");

        // The pager activity is reached through its static field rather than getActivity(), and
        // its stored forecast is taken as the starting data.
        fragmentPager = FragmentPager.ctxt;
        fioObject = fragmentPager.fioObject;
        layoutView = inflater.inflate(R.layout.fragment_now, container, false);

        //check if fioObject has data, if not.  Pull the last known object from the user's preferences and update
        // so that the app is not awkwardly blank while FIO retrieves new data object
        if (fioObject == null) {
            // Starts a fresh location and forecast update, while the code below shows the last
            // saved forecast in the meantime.
            fragmentPager.updateLocation();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String hourlyObject = preferences.getString("lastFIOobject", "");
            // Gson returns null for an empty string, so with no saved forecast fioObject stays
            // null and the early return below is taken.
            fioObject = new Gson().fromJson(hourlyObject, WeatherResponse.class);
            fragmentPager.geoAddr = preferences.getString("lastAddress", "Pull to Refresh");
            if (fioObject == null) {
                // Nothing stored yet: the page stays empty until updateLocation above shows the forecast.
                return layoutView;
            }
        }

        displayMetrics = fragmentPager.getDisplayMetrics();

        density = displayMetrics.density;
        // Side length used for the sky icon, a quarter of the screen width; for example, 1080
        // pixels wide gives 270.
        squareSize = displayMetrics.widthPixels / 4;

        displayDegrees = fragmentPager.getDisplayDegrees();

        displayShowcase = fragmentPager.getDisplayShowcase();

        swipeLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);


        officialAlerts = (ImageView) layoutView.findViewById(R.id.officialAlertsImage);
        // The alert icon only gets a click handler when the forecast has alerts; a click always
        // opens the first alert, and later alerts are reached through that dialog's "Next Alert"
        // button.
        if (fioObject.getAlerts() != null) {
            officialAlerts.setVisibility(View.VISIBLE);
            officialAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        displayOfficialAlert(0);
                }
            });
        }

        //Update Current Time
        long timeLong = fioObject.getCurrently().getTime();
        // Forecast times are seconds since the epoch, so they are multiplied by 1000 for Date; the
        // formatter uses the forecast's own time zone, so the clock shows the forecast location's
        // local time rather than the device's.
        Date timeLocal = new Date(timeLong * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
        String localTime = sdf.format(timeLocal);
        TextView current_time = (TextView) layoutView.findViewById(R.id.current_time);
        current_time.setText(localTime);


        //  Updating Current Temperature
        TextView textView = (TextView) layoutView.findViewById(R.id.current_temperature);
        String tempVal = String.valueOf(fioObject.getCurrently().getTemperature());
        // Keeps only the characters before the decimal point, which truncates rather than rounds:
        // a reading of 72.9 shows as "72°" and -3.4 as "-3°".
        textView.setText(tempVal.substring(0, tempVal.indexOf(".")) + "\u00B0");

        //  Updating High and Low Temps
        textView = (TextView) layoutView.findViewById(R.id.now_temp_high);
        // Daily entry 0 is taken as today, for both the high and the low.
        tempVal = String.valueOf(fioObject.getDaily().getData().get(0).getTemperatureMax());
        textView.setText(tempVal.substring(0, tempVal.indexOf(".")) + "\u00B0");
        textView = (TextView) layoutView.findViewById(R.id.now_temp_low);
        tempVal = String.valueOf(fioObject.getDaily().getData().get(0).getTemperatureMin());
        textView.setText(tempVal.substring(0, tempVal.indexOf(".")) + "\u00B0");

        // Updating Summary Text    (rain/snow/shine)
        currentSummary = (TextView) layoutView.findViewById(R.id.current_summary);
        currentSummaryText = fioObject.getCurrently().getSummary();
        currentSummary.setText(currentSummaryText);

        //Determine if Fio object has minutely precip items.
        canShowRaindex = (fioObject.getMinutely() != null);

        //Determine if current time is before local sunrise
        if (timeLong < Long.valueOf(fioObject.getDaily().getData().get(0).getSunriseTime())){
            // Before today's sunrise, today's sunrise time is shown; the three branches pick
            // exactly one of today's sunrise, today's sunset or tomorrow's sunrise, so only one of
            // the two text views is made visible.
            Date timeLocalnew = new Date((Long.valueOf(fioObject.getDaily().getData().get(0).getSunriseTime())) * 1000L);
            SimpleDateFormat sdfnew = new SimpleDateFormat("h:mm a");
            sdfnew.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            String localTimenew = sdfnew.format(timeLocalnew);
            TextView sunriseTextView = (TextView) layoutView.findViewById(R.id.sunriseTextView);
            sunriseTextView.setText(localTimenew);
            sunriseTextView.setVisibility(View.VISIBLE);

            // resizing the icon for sunrise image
            int width = Math.round(33 * density);
            // The icon size is given in dp and scaled by the screen density; at a density of 2.0
            // the sunrise icon becomes 66 by 40 pixels.
            int height = Math.round(20 * density);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunrise);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            Drawable drawable = new BitmapDrawable(getResources(), resizedBitmap);
            sunriseTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

        // else if current time is after sunrise, check for before sunset
        } else if (timeLong < Long.valueOf(fioObject.getDaily().getData().get(0).getSunsetTime())) {
            Date timeLocalnew = new Date((Long.valueOf(fioObject.getDaily().getData().get(0).getSunsetTime())) * 1000L);
            SimpleDateFormat sdfnew = new SimpleDateFormat("h:mm a");
            sdfnew.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            String localTimenew = sdfnew.format(timeLocalnew);
            TextView sunsetTextView = (TextView) layoutView.findViewById(R.id.sunsetTextView);
            sunsetTextView.setText(localTimenew);
            sunsetTextView.setVisibility(View.VISIBLE);

            // resizing the icon for sunset image
            int width = Math.round(20 * density);
            // The sunset icon is square, 20 by 20 dp, unlike the 33 by 20 dp sunrise icon.
            int height = Math.round(20 * density);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunset);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            Drawable drawable = new BitmapDrawable(getResources(), resizedBitmap);
            sunsetTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            //Current time is after sunset, show next day's sunrise
            Date timeLocalnew = new Date((Long.valueOf(fioObject.getDaily().getData().get(1).getSunriseTime())) * 1000L);
            // Uses daily entry 1, so this branch needs the forecast to hold at least two days.
            SimpleDateFormat sdfnew = new SimpleDateFormat("h:mm a");
            sdfnew.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            String localTimenew = sdfnew.format(timeLocalnew);
            TextView sunriseTextView = (TextView) layoutView.findViewById(R.id.sunriseTextView);
            sunriseTextView.setText(localTimenew);
            sunriseTextView.setVisibility(View.VISIBLE);

            // resizing the icon for sunrise image
            int width = Math.round(33 * density);
            int height = Math.round(20 * density);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunrise);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            Drawable drawable = new BitmapDrawable(getResources(), resizedBitmap);
            sunriseTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }



        //Build Raindex Chart; the tour points at the chart even when it stays hidden.
        chart = (LineChart) layoutView.findViewById(R.id.raindexChart);
        // Without a minutely block the whole chart setup is skipped and the chart is left as the
        // layout defines it.
        if(canShowRaindex) {

            YAxis leftAxis = chart.getAxisLeft();

            leftAxis.setDrawGridLines(false);
            leftAxis.setValueFormatter(new FragmentPager.RaindexCustomLabelText());
            // The y axis is fixed at 0 to 5; with six forced labels they fall on 0, 1, 2, 3, 4 and
            // 5, and RaindexCustomLabelText supplies their text.
            leftAxis.setAxisMaxValue(5f);
            leftAxis.setAxisMinValue(0);

            leftAxis.setLabelCount(6, true); // force 6 labels


            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setAxisLineWidth(1);


            // This later call decides the final setting, so grid lines are drawn on the left axis.
            leftAxis.setDrawGridLines(true);
            leftAxis.setGridColor(Color.parseColor("#666666"));

            leftAxis.setAxisLineColor(Color.parseColor("#ffffff"));
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new CustomTimeVals());
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setAxisLineWidth(1);


            xAxis.setDrawGridLines(true);
            xAxis.setGridColor(Color.parseColor("#666666"));

            xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
            Legend legend = chart.getLegend();
            legend.setTextColor(Color.WHITE);
            legend.setEnabled(true);
            legend.setFormSize(6f);
            legend.setTextSize(12f);
            legend.setForm(Legend.LegendForm.CIRCLE);
            // The custom legend has a single entry: a blank label with color 0, which is fully
            // transparent, so the data set's "Raindex" name is not shown.
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            labels.add(" ");
            colors.add(0);
            legend.setXEntrySpace(10);
            legend.setCustom(colors,labels);
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

            // Java evaluates arguments left to right, so the x labels are built first and
            // generateLineData() runs second. generateLineData() also fills checkforRain, which
            // the Collections.max check below reads, so the chart data must be built before that
            // check. Values from an earlier view of this fragment are dropped first.
            checkforRain.clear();
            LineData data = new LineData(getXAxisValues(), generateLineData());

            // Touch is disabled below, so the chart is display-only; the x and y animation runs
            // for two seconds each.
            chart.setData(data);
            chart.setDrawGridBackground(false);

            chart.setTouchEnabled(false);

            chart.animateXY(2000, 2000);

            chart.setDescription("");

            chart.invalidate();

            //Check for all minutes of Raindex is 0
            Boolean showChart = (Collections.max(checkforRain)>0);

            // The chart is made visible only when at least one minute has a value above zero, and
            // then the summary switches to the minutely summary. checkforRain always holds 60
            // values here, so the max call never sees an empty list.
            if (showChart) {
                chart.setVisibility(View.VISIBLE);
                currentSummaryText = fioObject.getMinutely().getSummary();
                currentSummary.setText(currentSummaryText);

            }
        }

        //Update Icon
        LinearLayout layoutSkycon = (LinearLayout) layoutView.findViewById(R.id.layoutSkycon);
        // FragmentPager draws the icon for the current conditions into layoutSkycon at squareSize;
        // the final true is passed through unchanged.
        fragmentPager.skyconSelector(fioObject.getCurrently().getIcon(), layoutSkycon, squareSize, true);



        //Configure Saved Locations Functionality
        addressBar = (RelativeLayout) layoutView.findViewById(R.id.addressBarNow);
        final ImageView addSavedLocation = (ImageView) layoutView.findViewById(R.id.addSavedLocationNow);
        final TextView currentAddress = (TextView) layoutView.findViewById(R.id.currentAddress);
        // geoAddr was set either by FragmentPager or, on the fallback path above, from the saved
        // "lastAddress" preference.
        currentAddress.setText(fragmentPager.geoAddr);


        // A place that is not yet saved gets the save dialog; an already saved one goes straight
        // to the saved-locations list.
        if (!fragmentPager.isSavedLocation()) {
            addressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog holds a blank name field above a label showing the current
                    // address, which becomes the default name.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setTitle("Save Location As");
                    final EditText locName = new EditText(getContext());
                    final TextView locNameOrig = new TextView(getContext()); //Original Name
                    locNameOrig.setText(fragmentPager.geoAddr);
                    locNameOrig.setTextColor(Color.parseColor("#000000"));
                    locNameOrig.setPadding(15, 0, 0, 0);

                    //Create layout with 2 fields as above.
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(10, 0, 0, 0);
                    linearLayout.addView(locName);
                    linearLayout.addView(locNameOrig);

                    // Add this linearLayout to alert dialog builder
                    builder.setView(linearLayout);

                    builder.setPositiveButton("Save Location", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            String saveName = "";
                            // A name that is blank after trimming falls back to the address: "
                            // Home " is saved as "Home", while "   " is saved under the address
                            // text.
                            if (!locName.getText().toString().trim().isEmpty()) {
                                saveName = locName.getText().toString().trim();
                            } else {
                                saveName = locNameOrig.getText().toString();
                            }
                            //Create new Saved Locations object
                            SavedLocation newSavedLocation = new SavedLocation(
                                    saveName,
                                    locNameOrig.getText().toString(),
                                    String.valueOf(fioObject.getLatitude()),
                                    String.valueOf(fioObject.getLongitude())
                            );

                            // Add the new object to the saved locations database
                            SavedLocationsHelper savedLocationsHelper = new SavedLocationsHelper(getContext());
                            // The record stores the chosen name, the address text, and the
                            // forecast's latitude and longitude, each converted to a string.
                            savedLocationsHelper.addSavedLocation(newSavedLocation);

                            //Update UI to reflect that the displayed location has been saved.
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(locName.getWindowToken(), 0);
                            currentAddress.setText(saveName);
                            // After saving, the star becomes the places icon and the address bar
                            // (the star is inside it) now opens the saved-locations list, so the
                            // same location cannot be saved twice from this view.
                            addSavedLocation.setImageResource(android.R.drawable.ic_menu_myplaces);
                            addressBar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent showSavedLocations = new Intent(getContext(), SavedLocationsActivity.class);
                                    startActivity(showSavedLocations);
                                }
                            });

                            // The keyboard forced open when the dialog was shown is hidden first,
                            // because dismissing the dialog does not close it.
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(locName.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    });
                    builder.setIcon(R.drawable.star_save);

                    builder.create().show();
                    // The name field gets focus and the keyboard is forced open so the user can
                    // type right away; both buttons hide it again.
                    locName.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            });

        } else {
            // For a saved place the star is replaced by the places icon, matching the state shown
            // after a save in the dialog above.
            addSavedLocation.setImageResource(android.R.drawable.ic_menu_myplaces);
            addressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showSavedLocations = new Intent(getContext(), SavedLocationsActivity.class);
                    startActivity(showSavedLocations);
                }
            });
        }


        // Set the forecastattri hyperlink
        TextView attribution = (TextView) layoutView.findViewById(R.id.forecastattri);
        // LinkMovementMethod makes links in the attribution text respond to taps.
        attribution.setMovementMethod(LinkMovementMethod.getInstance());

        //Display first open showcase as required.
        if (displayShowcase) {
            displayShowcaseNow();
        }

        return layoutView;
    }

    /**
     * Runs the six-step first-run tour over this page and the toolbar. It first writes the
     * preferences that stop the tour from showing again and turn on the daily report at "8:00". It
     * then builds the sequence and schedules the notification alarm. Dismissing the last step
     * restarts the activity in a fresh task and ends the process, so the app comes back up with
     * these preferences in effect.
     */
    public void displayShowcaseNow() {

        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefsEditor.putBoolean("display_showcase", false);
        prefsEditor.putBoolean("send_daily_report", true);
        prefsEditor.putString("send_daily_report_time", "8:00");
        // commit writes synchronously, so the preferences are stored before the restart at the end
        // of the tour kills the process.
        prefsEditor.commit();

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        config.setMaskColor(Color.argb(210, 0, 0, 0));
        config.setDismissTextColor(Color.CYAN);
        // Every step shares this config: a half-second delay, a dark translucent mask with alpha
        // 210 of 255, cyan dismiss text and a rectangular highlight.
        config.setShape(new RectangleShape(50, 50));

        // We are going to show the sequence multiple times, so we need to make a unique id
        String MY_SHOWCASE_SEQUENCE_ID = String.valueOf(System.currentTimeMillis());
        MaterialShowcaseSequence sequence_nowfrag_ex1 = new MaterialShowcaseSequence(getActivity(), MY_SHOWCASE_SEQUENCE_ID);
        sequence_nowfrag_ex1.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // If the last showcase item is dismissed, restart application
                if (position == 5) {
                    // Positions count from zero, so 5 is the sixth and last step. The activity's
                    // own launch intent is restarted with the flags that clear the current task,
                    // and then the process exits.
                    Intent i = new Intent(getActivity().getIntent());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    getActivity().finish();
                    System.exit(0);
                }
            }
        });

        sequence_nowfrag_ex1.setConfig(config);
        sequence_nowfrag_ex1.addSequenceItem(
                currentSummary,
                "Hourly Summary for the current hour.", "GOT IT (1 of 6)");
        // Without minutely data the chart is hidden, and this item points at its place.
        sequence_nowfrag_ex1.addSequenceItem(
                chart,
                "Up to the minute Raindex chart with start and stop times and rain intensity levels. Awesomeness.", "GOT IT (2 of 6)");
        sequence_nowfrag_ex1.addSequenceItem(
                addressBar,
                "Click the star to save a location to your list.  It will appear in the menu (top left).", "GOT IT (3 of 6)");
        sequence_nowfrag_ex1.addSequenceItem(
                officialAlerts,
                "If an official NWS alert is active, you will see this alert icon. Click to read details.", "GOT IT (4 of 6)");
        sequence_nowfrag_ex1.addSequenceItem(
                fragmentPager.findViewById(R.id.action_search),
                "Search by any place name (stadium, venue, etc) or address.", "GOT IT (5 of 6)");

        sequence_nowfrag_ex1.addSequenceItem(
                fragmentPager.findViewById(R.id.action_updateLocation),
                "Update Your Current Location", "GOT IT (6 of 6)");

        sequence_nowfrag_ex1.start();

        // The daily-report alarm is set up with the application context, together with the report
        // preferences written above.
        NotificationEventReceiver.setupAlarm(AnalyticsApplication.getAppContext());


    }

    /**
     * Builds the chart's single data set from minutely points 1 through 60. Each point becomes an
     * Entry whose x index is its minute, and the same value is appended to checkforRain. Snow uses
     * the precipitation accumulation and FragmentPager's snow index; rain and any other type use
     * the intensity and the Raindex conversion. A point with no precipitation type is charted as
     * 0. The line and fill color follow the minutely block's icon.
     */
    private LineDataSet generateLineData() {

        float minutelyRaindex;

        ArrayList<Entry> minutelyRainData = new ArrayList<Entry>();

        // The non-"us" branch below multiplies snow and rain values by different fixed factors
        // before conversion; otherwise both branches are the same.
        if (displayDegrees.equalsIgnoreCase("us")) {
            // Minutes 1 through 60 are read and index 0 is skipped, so the minutely block must
            // hold at least 61 points. Each point is added at x index i, giving 60 entries at
            // indexes 1 to 60 of the 61 labels from getXAxisValues().
            for (int i = 1; i < 61; i++) {
                // A point without a precipitation type is given a value of 0, so every minute
                // still gets exactly one entry.
                if(fioObject.getMinutely().getData().get(i).getPrecipType() != null){
                    switch (fioObject.getMinutely().getData().get(i).getPrecipType()) {
                        case "snow":
                            // Snow is measured by accumulation, not intensity, and goes through
                            // the snow-specific conversion.
                            minutelyRaindex = fragmentPager.precipVal2SnowdexNowHourly(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipAccumulation()));
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                        case "rain":
                            minutelyRaindex = fragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipIntensity()));
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                        // Any type other than snow or rain, for example sleet, is charted with the
                        // rain conversion of its intensity.
                        default:
                            minutelyRaindex = fragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipIntensity()));
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                    }
                }else{
                    minutelyRainData.add(new Entry(0f, i));
                    checkforRain.add(0f);
                }
            }
        } else {
            for (int i = 1; i < 61; i++) {
                if(fioObject.getMinutely().getData().get(i).getPrecipType() != null) {
                    switch (fioObject.getMinutely().getData().get(i).getPrecipType()) {
                        case "snow":
                            minutelyRaindex = fragmentPager.precipVal2SnowdexNowHourly(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipAccumulation()) * 0.393701f);
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                        case "rain":
                            minutelyRaindex = fragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipIntensity()) * 0.0393701f);
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                        default:
                            minutelyRaindex = fragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getMinutely().getData().get(i).getPrecipIntensity()) * 0.0393701f);
                            minutelyRainData.add(new Entry(minutelyRaindex, i));
                            checkforRain.add(minutelyRaindex);
                            break;
                    }
                } else {
                    minutelyRainData.add(new Entry(0f, i));
                    checkforRain.add(0f);
                }
            }

        }
        LineDataSet minutelySet = new LineDataSet(minutelyRainData, "Raindex");

        // Rain, and any icon not listed, draws green; snow and sleet both draw in #E599FF.
        switch (fioObject.getMinutely().getIcon()) {
            case "rain":
                minutelySet.setColor(Color.GREEN);   //  change line colour to match minute data icon.
                minutelySet.setFillColor(Color.GREEN);
                minutelySet.setValueTextColor(Color.GREEN);
                break;
            case "snow":
                minutelySet.setColor(Color.parseColor("#E599FF"));
                minutelySet.setFillColor(Color.parseColor("#E599FF"));
                minutelySet.setValueTextColor(Color.parseColor("#E599FF"));
                break;
            case "sleet":
                minutelySet.setColor(Color.parseColor("#E599FF"));
                minutelySet.setFillColor(Color.parseColor("#E599FF"));
                minutelySet.setValueTextColor(Color.parseColor("#E599FF"));
                break;
            default:
                minutelySet.setColor(Color.GREEN);
                minutelySet.setFillColor(Color.GREEN);
                minutelySet.setValueTextColor(Color.GREEN);
                break;
        }


        // Values and circles are not drawn, so the chart shows a filled area under a line plotted
        // against the left axis.
        minutelySet.setDrawValues(false);
        minutelySet.setDrawFilled(true);
        minutelySet.setDrawCircles(false);
        minutelySet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return minutelySet;
    }

    /**
     * Builds the 61 x-axis labels that LineData pairs with the entries from generateLineData.
     */
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();

        // The labels are "0" to "60", one per minute index, so entry i sits at label i.
        // CustomTimeVals replaces them with clock times when the chart is drawn.
        for (int j = 0; j < 61; j++) {
            xAxis.add(String.valueOf(j));
        }
        return xAxis;
    }


    /**
     * Shows alert number alertNumber and chains to the next one. "Next Alert" is offered only
     * while a later alert exists and calls this method again with the next index. With three
     * alerts, the sequence goes 0, then 1, then 2, and the last dialog has only "Close". The alert
     * list must be non-null, which the caller ensures by wiring the icon only when alerts exist.
     */
    public void displayOfficialAlert(final int alertNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(fioObject.getAlerts().get(alertNumber).getTitle());
        builder.setMessage(fioObject.getAlerts().get(alertNumber).getDescription());

        final int nextAlertNumber = alertNumber + 1;
        if (nextAlertNumber < fioObject.getAlerts().size()) {
            builder.setPositiveButton("Next Alert", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog_input, int which) {
                    dialog_input.cancel();
                    // The current dialog is cancelled before the next one opens, so only one alert
                    // dialog is on screen at a time.
                    displayOfficialAlert(nextAlertNumber);
                }
            });
        }
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setIcon(R.drawable.alert);

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Formats x label index i as the clock time of minutely point i, so label positions line up
     * with the minute indexes that generateLineData uses.
     */
    private class CustomTimeVals implements XAxisValueFormatter {

        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            long timeLong = fioObject.getMinutely().getData().get(index).getTime();
            Date timeLocal = new Date(timeLong * 1000L);
            // "h:mm" leaves out AM/PM to keep the axis labels short, and the forecast's time zone
            // keeps them in location-local time.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
            sdf.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            String displayTime = sdf.format(timeLocal);
            return displayTime;
        }
    }

    /**
     * Refresh is delegated to FragmentPager.updateLocation, and the spinner is stopped at once
     * instead of waiting for the new data, which this fragment only renders when its view is next
     * created.
     */
    @Override
    public void onRefresh() {
        fragmentPager.updateLocation();
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LifeCycle - NOW", "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle - NOW", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle - NOW", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LifeCycle - NOW", "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle - NOW", "onResume");

        // The analytics instance is fetched on each resume, and each resume logs one "NowFragment"
        // event with no parameters.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        mFirebaseAnalytics.logEvent("NowFragment", null);
    }
}

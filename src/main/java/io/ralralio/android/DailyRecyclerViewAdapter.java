/*
 * Backs a RecyclerView that shows a seven-day forecast from a WeatherResponse: row 0 is a chart
 * header and rows 1–7 hold one card per day. The constructor copies the first seven daily
 * DataPoints. getItemViewType picks header, collapsed card or expanded detail from the position
 * and the expandedList set, and onCreateViewHolder inflates the matching layout. Tapping a card
 * adds its position to expandedList and rebinds it, so it returns as the detail view; tapping the
 * detail removes it. The header bind builds high and low temperature lines and a precipitation bar
 * set, and the bar builder fills checkforRain, which the header then reads to decide whether to
 * show the left axis.
 */
package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Positions are shifted by one against mDataSet because of the header row: adapter position p
 * (1–7) shows mDataSet.get(p - 1), so position 3 shows the third forecast day. Bind-time scratch
 * values are kept in fields rather than locals, and every card or detail bind overwrites thisDay.
 */
public class DailyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and dispatched on in onCreateViewHolder; any
     * other code throws there.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MOREINFO = 2;

    /**
     * The first seven daily points, filled once in the constructor; its size plus one is the row
     * count.
     */
    private ArrayList<DataPoint> mDataSet;
    /**
     * Application context, used only for the drawable lookup in the wind icon code.
     */
    Context thisContext = AnalyticsApplication.getAppContext();

    private WeatherResponse fioObject;
    private DataPoint thisDay;
    DisplayMetrics displayMetrics;
    /**
     * Unit-system code ("us", "ca", "si", "uk2" or other); it picks the wind and visibility
     * suffixes and whether bar values are converted before indexing.
     */
    String displayDegrees;
    DailyFragment dailyFragmentContext;
    /**
     * Icon edge length in pixels, one twelfth of the screen width, set in the constructor.
     */
    int squareSizeLocal;
    /**
     * Adapter positions currently shown in the expanded detail layout; the set ignores duplicates,
     * so repeated taps leave one entry.
     */
    Set<Integer> expandedList = new HashSet<Integer>();

    // wind unit and collected precipitation values for the chart
    String windUnit = null;
    /**
     * Gets one value per day each time generateBarData runs; the header bind reads it right after
     * that call to decide whether to hide the left axis.
     */
    ArrayList<Float> checkforRain = new ArrayList<Float>();

    // stuff for cardholder viewholder
    String cardTemp_string_Hi, cardTemp_string_Low, cardTemp_string_Hi2, cardTemp_string_Low2;
    Date dateDOW;
    SimpleDateFormat sdfDOW;
    long unixSecondsDOW;
    String dayofweek1;

    // stuff for moreinfo viewholder
    String cardTempMore_string_Hi, cardTempMore_string_Low, cardTempMore_string_Hi2, cardTempMore_string_Low2;
    String  humidityPercent, windImageDirection, dewpoint_string, dailyVisibility, cloudCoverPercent, dailyUVIndex;
    Date date_srTime, date_ssTime;
    SimpleDateFormat sdf_srTime, sdf_ssTime;
    String string_srTime, string_ssTime;
    boolean queriedElevation;

    //============================================================================================
    // Provide a reference to the views for each data set item
    // Each data item comprised of a card for the Daily Cards
    //============================================================================================

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * Views of the collapsed day card; skyconStub is the container the weather icon is added
         * into.
         */
        TextView cardTime;
        TextView cardTemperature;
        TextView cardSummary;
        LinearLayout skyconStub;

        public CardHolder(View itemView) {
            super(itemView);
            cardTime = (TextView) itemView.findViewById(R.id.cardTime);
            cardTemperature = (TextView) itemView.findViewById(R.id.cardTemperature);
            cardSummary = (TextView) itemView.findViewById(R.id.cardSummary);
            skyconStub = (LinearLayout) itemView.findViewById(R.id.skyconStub);

            // The whole card is the tap target, so a tap anywhere on it expands the day.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (!queriedElevation) {
                queriedElevation = true;          // dump this from being queried a second time
            }

            // With this position in the set, the rebind makes getItemViewType return
            // TYPE_MOREINFO, so RecyclerView binds a MoreInfoExpand holder in this slot in place
            // of this CardHolder.
            expandedList.add(getAdapterPosition());// mark current position as expanded
            notifyItemChanged(getAdapterPosition());    // rebind this row as the expanded view
        }
    }

    //============================================================================================
    // Provide a reference to the views for the expandable "More" information
    //============================================================================================

    class MoreInfoExpand extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Views of the expanded detail layout, filled in the MoreInfoExpand branch of
         * onBindViewHolder.
         */
        TextView feelsLikeTemp;
        TextView humidText;
        ImageView windIcon;
        TextView windText;
        TextView dewPoint;
        TextView visibilityText;
        TextView cloudText;
        TextView sunriseText;
        TextView sunsetText;
        TextView uvIndexText;

        public MoreInfoExpand(View itemView) {
            super(itemView);
            feelsLikeTemp = (TextView) itemView.findViewById(R.id.dailyFeelsLikeTemp);
            windText = (TextView) itemView.findViewById(R.id.dailyWindText);
            humidText = (TextView) itemView.findViewById(R.id.dailyHumidText);
            cloudText = (TextView) itemView.findViewById(R.id.dailyCloudText);
            dewPoint = (TextView) itemView.findViewById(R.id.dailyDewPointText);
            visibilityText = (TextView) itemView.findViewById(R.id.dailyVisibilityText);
            windIcon = (ImageView) itemView.findViewById(R.id.dailyWindIcon);
            sunriseText = (TextView) itemView.findViewById(R.id.dailySunriseText);
            sunsetText = (TextView) itemView.findViewById(R.id.dailySunsetText);
            uvIndexText = (TextView) itemView.findViewById(R.id.dailyUVtext);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Set has no index-based remove, so the int is boxed and the stored position value
            // itself is removed; the rebind then yields TYPE_ITEM and the collapsed card comes
            // back.
            expandedList.remove(getAdapterPosition());    // remove item from Set
            notifyItemChanged(getAdapterPosition());    // rebind this row as the collapsed card
        }
    }

    //============================================================================================
    // Provide a reference to the views for the DailyChart
    //============================================================================================

    class DailyHeader extends RecyclerView.ViewHolder {
        /**
         * A single CombinedChart that overlays temperature lines on the right axis and
         * precipitation bars on the left.
         */
        CombinedChart chart;

        public DailyHeader(View itemView) {
            super(itemView);
            chart = (CombinedChart) itemView.findViewById(R.id.dailyChart);

        }
    }

    // Constructor
    public DailyRecyclerViewAdapter(WeatherResponse fioObject, DisplayMetrics displayMetrics,
                                    String displayDegrees, DailyFragment dailyFragmentContext) {
        this.fioObject = fioObject;
        this.displayMetrics = displayMetrics;
        this.displayDegrees = displayDegrees;
        // Example: a 1080-pixel-wide screen gives 1080 / 12 = 90-pixel icons.
        this.squareSizeLocal = displayMetrics.widthPixels / 12;
        this.dailyFragmentContext = dailyFragmentContext;

        mDataSet = new ArrayList<DataPoint>();
        // Requires the response to hold at least seven daily points, since get(i) throws
        // IndexOutOfBoundsException otherwise; items keep forecast order, so index 0 is the first
        // day.
        for (int i = 0; i < 7; i++) {     // only populate the next 7 days
            mDataSet.add(i, this.fioObject.getDaily().getData().get(i));
        }

    }

    //--------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type maps to its own layout and holder class, and onBindViewHolder later tells the
        // rows apart by that holder class with instanceof.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_daily, parent, false);
            return new CardHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_recycler_header, parent, false);
            return new DailyHeader(view);
        } else if (viewType == TYPE_MOREINFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_daily_moreinfo, parent, false);
            return new MoreInfoExpand(view);
        }
        // Reached only for a code outside the three constants.
        throw new RuntimeException("Invalid view type: " + viewType);
    }

    //-------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        // Dispatch is on the holder class, not the position, so the same position binds as a card
        // or as details depending on which holder RecyclerView created for its current view type.
        if (holder instanceof CardHolder) {
            CardHolder cardHolder = (CardHolder) holder;
            thisDay = mDataSet.get(position - 1);   // position 1 refers to [0] in mDataSet

            //-------------------------------------
            // get day of week value
            unixSecondsDOW = thisDay.getTime();
            dateDOW = new Date(unixSecondsDOW * 1000L); // convert seconds to milliseconds

            // Display day of week (Saturday, Sunday, etc.)
            sdfDOW = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
            // A new formatter is built on each bind; formatting in the forecast location's zone
            // keeps the weekday tied to that location and not to the device's zone.
            sdfDOW.setTimeZone(TimeZone.getTimeZone(this.fioObject.getTimezone())); // use time zone from the forecast response
            dayofweek1 = sdfDOW.format(dateDOW);
            cardHolder.cardTime.setText(dayofweek1);

            // get summary, two temp values
            cardTemp_string_Hi = String.valueOf(thisDay.getTemperatureMax());
            cardTemp_string_Low = String.valueOf(thisDay.getTemperatureMin());
            // Keeps the text before the first '.', which truncates rather than rounds: 72.6 shows
            // as 72° and -3.7 as -3°. The red high and light-blue low are joined by a white slash
            // through Html.fromHtml.
            cardTemp_string_Hi2 = "<font color='#F00000'>" + cardTemp_string_Hi.substring(0, cardTemp_string_Hi.indexOf(".")) + "\u00b0</font>";
            cardTemp_string_Low2 = "<font color='#99CCFF'>" + cardTemp_string_Low.substring(0, cardTemp_string_Low.indexOf(".")) + "\u00b0</font>";
            cardHolder.cardTemperature.setText(Html.fromHtml(cardTemp_string_Hi2 + "<font color='#FFFFFF'> / </font>" + cardTemp_string_Low2));
            cardHolder.cardSummary.setText(thisDay.getSummary());

            // stop recycler from reinflating skycons to avoid animation flickering/disappearing
            if(cardHolder.skyconStub.getChildCount() == 0) {
            // skyconSelector adds the icon for the day's icon code into the stub at
            // squareSizeLocal pixels; it runs only while the stub has no children, so later binds
            // of the same holder leave the existing icon in place.
            FragmentPager.skyconSelector(thisDay.getIcon(), cardHolder.skyconStub, squareSizeLocal, false);
            }

            //------- end of CardHolder --------------------------------------------------------------------------
        }

        //--------------------------------------------------------------------------------------------------------
        else if (holder instanceof DailyHeader) {

            // only need to do this once for the header
            int height= (int) Math.round(displayMetrics.heightPixels*0.3);

            DailyHeader dailyHeader = (DailyHeader) holder;
            // Chart height is 30% of the screen height, applied as a minimum; e.g. 1920 × 0.3 =
            // 576 pixels.
            dailyHeader.chart.setMinimumHeight(height);

            //----------------------------------------------------------------------------
            // chart customization ---Charting Library
            // YAxis on Right Side  ---- Temperatures  ---- Line Chart
            //----------------------------------------------------------------------------
            YAxis rightAxis = dailyHeader.chart.getAxisRight();
            // The right axis carries the temperature lines, and its grid is the only horizontal
            // grid drawn because the left axis turns its own off.
            rightAxis.setDrawGridLines(true);
            rightAxis.setGridColor(Color.parseColor("#666666"));
            rightAxis.setSpaceBottom(20f);  // leave padding at the top & bottom
            // The padding is a percentage of the axis range: 20% below the lowest low and 10%
            // above the highest high.
            rightAxis.setSpaceTop(10f);
            rightAxis.setValueFormatter(new FragmentPager.CustomDegreeVals()); // put degree symbol after value in yaxis
            // Letting the axis start away from zero keeps, e.g., temperatures of 70–85 from being
            // squashed against a zero baseline.
            rightAxis.setStartAtZero(false);
            rightAxis.setTextColor(Color.WHITE); //values and label color

            //----------------------------------------------------------------------------
            // YAxis on Left Side   ----- Rain bar graph ---  Bar Chart
            //----------------------------------------------------------------------------
            YAxis leftAxis = dailyHeader.chart.getAxisLeft();
            leftAxis.setDrawGridLines(false);     // turn off gridlines to match up with Right Yaxis
            leftAxis.setValueFormatter(new FragmentPager.RaindexCustomLabelText());
            // Bars are shown as an index from 0 to 5; with six forced labels over that range the
            // ticks fall at 0, 1, 2, 3, 4 and 5.
            leftAxis.setAxisMaxValue(5f);
            leftAxis.setAxisMinValue(0f);   // require axis to start from 0
            leftAxis.setLabelCount(6, true);  // 6 raindex values
            leftAxis.setTextColor(Color.WHITE); //values and label color


            //----------------------------------------------------------------------------
            // X axis --- day of week
            //----------------------------------------------------------------------------
            XAxis xAxis = dailyHeader.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // The x values are the placeholder strings "0"–"6" from getXAxisValues; this formatter
            // turns each index into a short weekday name.
            xAxis.setValueFormatter(new CustomTimeVals());  // replace incremental values with day of week
            xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
            xAxis.setAxisLineWidth(1f);
            xAxis.setDrawGridLines(true);
            xAxis.setGridColor(Color.parseColor("#666666"));
            xAxis.setTextColor(Color.WHITE); //values and label color
            xAxis.setTextSize(12f);


            //----------------------------------------------------------------------------
            // Chart data and customization of Legend
            //----------------------------------------------------------------------------

            CombinedData data = new CombinedData(getXAxisValues());

            // CombinedData holds one LineData, so the low-temperature set is moved into the high
            // set's LineData before it is attached; both sets use the right axis.
            LineData lineData = generateLineData();
            lineData.addDataSet(generateLineData2().getDataSetByIndex(0));
            data.setData(lineData);

            // Must run before the checkforRain test below, because generateBarData is what fills
            // that list.
            data.setData(generateBarData());

            Legend l = dailyHeader.chart.getLegend();
            l.setTextColor(Color.WHITE); //legend values and label color
            l.setEnabled(true);
            l.setFormSize(6);
            l.setTextSize(12f);

            // set form to determine shape of icon;
            l.setForm(Legend.LegendForm.CIRCLE);

            // The custom legend replaces the automatic entries; colors and labels pair by index,
            // so Raindex is green, Snowdex light purple, High red and Low blue, matching the
            // colors of the data sets.
            final ArrayList<Integer> colors = new ArrayList<>();
            final ArrayList<String> labels = new ArrayList<>();
            labels.add("Raindex");
            labels.add("Snowdex");
            labels.add("High Temp");
            labels.add("Low Temp");
            colors.add(Color.GREEN);
            colors.add(Color.parseColor("#E599FF")); // snow is light purple
            colors.add(Color.RED);
            colors.add(Color.parseColor("#0085B2"));
            l.setXEntrySpace(10f); // adjust the space in between each Legend entry
            l.setCustom(colors, labels);

            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

            // check if there was any data for rain/snow/sleet/ice at all over entire week
            if (checkforRain.isEmpty() || Collections.max(checkforRain) == 0) {
                // An empty list or a weekly maximum of zero means no day has a nonzero bar, so the
                // 0–5 left axis is hidden.
                dailyHeader.chart.getAxisLeft().setEnabled(false); // disable left axis since there is no data
            }


            // Data is set only after every axis and legend option is configured; the chart then
            // animates both axes over 2000 ms.
            dailyHeader.chart.setData(data);
            dailyHeader.chart.setDescription("");
            dailyHeader.chart.setBackgroundColor(Color.BLACK);
            dailyHeader.chart.setGridBackgroundColor(Color.BLACK);
            dailyHeader.chart.setTouchEnabled(true);
            dailyHeader.chart.animateXY(2000, 2000);
            // After the redraw request the holder is marked not recyclable, so the configured
            // chart is not handed to another row.
            dailyHeader.chart.invalidate();
            //------------------------- end header
            holder.setIsRecyclable(false);

        }
        //------------------------------------------------------------------------------------------------------------
        else if (holder instanceof MoreInfoExpand) {
            // Detail rows use the same position-minus-one mapping as the cards.
            MoreInfoExpand moreInfoExpand = (MoreInfoExpand) holder;
            thisDay = mDataSet.get(position - 1);   // position 1 refers to [0] in mDataSet

            //==== wind units settings =========================================================
            switch (displayDegrees) {
                // windUnit serves two labels: wind speed gets "/h" appended except for "si", and
                // visibility gets the bare unit. Example: "ca" shows "km/h" and "km", "si" shows
                // "m/s" and "km", and "us", "uk2" or any other code show "m/h" and "m".
                case "us":
                    windUnit = "m";
                    break;
                case "ca":
                    windUnit = "km";
                    break;
                case "si":
                    windUnit = "km";   // km visibility; wind is shown in m/s below
                    break;
                case "uk2":
                    windUnit = "m";
                    break;
                default:
                    windUnit = "m";
                    // all other units default to miles per hour
            }
            //----------------------------------------------------------
            // get daily values from data set
            cardTempMore_string_Hi = String.valueOf(thisDay.getApparentTemperatureMax());  // max temps for the day
            cardTempMore_string_Low = String.valueOf(thisDay.getApparentTemperatureMin());
            // Feels Like uses the apparent max and min with the same cut-at-the-point truncation
            // as the card, e.g. 68.9 shows as 68°.
            cardTempMore_string_Hi2 = "<font color='#F00000'>" + cardTempMore_string_Hi.substring(0, cardTempMore_string_Hi.indexOf(".")) + "\u00b0</font>";
            cardTempMore_string_Low2 = "<font color='#99CCFF'>" + cardTempMore_string_Low.substring(0, cardTempMore_string_Low.indexOf(".")) + "\u00b0</font>";
            moreInfoExpand.feelsLikeTemp.setText(Html.fromHtml("Feels Like: " +
                    cardTempMore_string_Hi2 + "<font color='#FFFFFF'> / </font>" + cardTempMore_string_Low2));
            //----------------------------------------------------------
            // get humidity percent
            double daily_humidity2 = Double.valueOf(thisDay.getHumidity());
            // Humidity is a 0-1 fraction, rounded to a whole percent. Example: 0.29*100 gives
            // "29.0", displayed as "29%". The cut at '.' relies on the double-to-string form
            // always having a point.
            humidityPercent = String.valueOf((double) Math.round(daily_humidity2 * 100));
            moreInfoExpand.humidText.setText("Humidity:  " +
                    humidityPercent.substring(0, humidityPercent.indexOf(".")) + "%");
            //----------------------------------------------------------
            // get wind speed

            if ((Float.valueOf(thisDay.getWindSpeed())) > 0) {  // check if wind icon should show
                // The bearing becomes a direction name, which forms a drawable name ("wind_" plus
                // the name) resolved with getIdentifier, then decoded and scaled to 20 by 20
                // pixels without filtering.
                windImageDirection = new FragmentPager().windDirection(Float.valueOf(thisDay.getWindBearing()));
                int resId = thisContext.getResources().getIdentifier("wind_" + windImageDirection, "drawable", thisContext.getPackageName());
                Bitmap bmp = BitmapFactory.decodeResource(thisContext.getResources(), resId);
                Bitmap resizedbmp = Bitmap.createScaledBitmap(bmp, 20, 20, false);
                moreInfoExpand.windIcon.setImageBitmap(resizedbmp);
            } else {
                // Clearing matters because holders are reused; without it a calm day could keep
                // the arrow from an earlier bind.
                moreInfoExpand.windIcon.setImageDrawable(null);   // no wind, no direction
            }
            // Example: speed 12 with "ca" reads "Wind:  12 km/h"; with "si" it reads "Wind:  12
            // m/s".
            moreInfoExpand.windText.setText("Wind:  " + thisDay.getWindSpeed() + " " + (displayDegrees.equals("si") ? "m/s" : windUnit + "/h"));
            //----------------------------------------------------------
            // get dew point
            dewpoint_string = thisDay.getDewPoint();
            // A point at index 0 or no point at all keeps the whole string; otherwise the decimals
            // are dropped, so "12.4" shows as 12°.
            if (dewpoint_string.indexOf(".") > 0) {
                moreInfoExpand.dewPoint.setText("Dew Point:  " + dewpoint_string.substring(0, dewpoint_string.indexOf(".")) + "\u00b0");
            } else {
                moreInfoExpand.dewPoint.setText("Dew Point:  " + dewpoint_string + "\u00b0");
            }
            //----------------------------------------------------------
            // get visibility
            dailyVisibility = thisDay.getVisibility();
            // Value and unit are joined with no space, e.g. "10" with "m" gives "10m".
            moreInfoExpand.visibilityText.setText("Visibility:  " + dailyVisibility + windUnit);
            //----------------------------------------------------------
            // get cloud cover
            double daily_cloudcover2 = Double.valueOf(thisDay.getCloudClover());
            // Cloud cover is a 0–1 fraction: 0.63 × 100 rounds to 63, printed as "63.0" and cut at
            // the point to "63%".
            cloudCoverPercent = String.valueOf((double) Math.round(daily_cloudcover2 * 100));
            moreInfoExpand.cloudText.setText("Cloud Cover:  " +
                    cloudCoverPercent.substring(0, cloudCoverPercent.indexOf(".")) + "%");
            //----------------------------------------------------------
            // get sun rise time
            // take Unix time code and convert to a date/time
            date_srTime = new Date(Long.valueOf(thisDay.getSunriseTime()) * 1000L); // my unix time stamp
            // Display time in format 5:30 am
            sdf_srTime = new SimpleDateFormat("h:mm a"); // 12-hour format
            // Sunrise seconds become milliseconds, and the 12-hour pattern in the forecast zone
            // gives text such as "6:42 AM".
            sdf_srTime.setTimeZone(TimeZone.getTimeZone(this.fioObject.getTimezone())); // use time zone from the forecast response
            string_srTime = sdf_srTime.format(date_srTime);
            moreInfoExpand.sunriseText.setText("Sunrise:  " + string_srTime);
            //----------------------------------------------------------
            // get sun set time
            date_ssTime = new Date(Long.valueOf(thisDay.getSunsetTime()) * 1000L); // my unix time stamp
            // Same conversion as sunrise, with its own formatter.
            sdf_ssTime = new SimpleDateFormat("h:mm a"); // 12-hour format
            sdf_ssTime.setTimeZone(TimeZone.getTimeZone(this.fioObject.getTimezone())); // use time zone from the forecast response
            string_ssTime = sdf_ssTime.format(date_ssTime);
            moreInfoExpand.sunsetText.setText("Sunset:  " + string_ssTime);

            //----------------------------------------------------------
            // get uv index
            Double uvindex = Double.valueOf(thisDay.getOzone());
            // elevation is read from the fragment at each bind; e.g. 500 gives 1 + 0.5 × 0.06 =
            // 1.03.
            Double elevationFactor = 1+((dailyFragmentContext.elevation)/1000.0)*.06;           // 6% increase for every 1000m of altitude
            Double cloudcoverFactor =  (1-(Double.valueOf(thisDay.getCloudClover())));        // cloud cover as a 0-1 value
            // The ozone value is scaled by the elevation factor and the clear-sky share, divided
            // by 25 and rounded. Example: 300 × 1.03 × (1 − 0.2) = 247.2, and 247.2 / 25 = 9.888,
            // shown as 10; full cloud cover of 1 always gives 0.
            dailyUVIndex = String.valueOf((int)Math.round((uvindex*elevationFactor*cloudcoverFactor)/25.0));
            moreInfoExpand.uvIndexText.setText("UV Index: " + dailyUVIndex);

            //------- end of MoreInfoExpand ----------------------------------------------------------------------------

        }     //end of instanceof of MoreInfoExpand

    }   //end of onBindViewHolder


    /**
     * Seven days plus the header row gives 8 rows.
     */
    @Override
    public int getItemCount() {
        // account for extra header row
        return mDataSet.size() + 1;
    }



    /**
     * Only position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so position 0 stays the chart whatever expandedList holds.
        // Example: after tapping row 3, position 3 returns TYPE_MOREINFO and rows 1, 2 and 4–7
        // return TYPE_ITEM.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (expandedList.contains(position)) {
            return TYPE_MOREINFO;
        }
        return TYPE_ITEM;
    }

    //============================================================================================
    // display daily data in CombinedChart  -- helper methods
    //============================================================================================
    private LineData generateLineData() {

        // Builds one line of daily highs read straight from the response, not from mDataSet; x is
        // the day index 0–6 and y is the high.
        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int index = 0; index < 7; index++) {
            entries.add(new Entry((float) this.fioObject.getDaily().getData().get(index).getTemperatureMax(), index));
        }

        LineDataSet set = new LineDataSet(entries, "High");
        set.setColor(Color.RED);

        set.setDrawCircles(true);
        set.setCircleColor(Color.RED);
        set.setCircleColorHole(Color.RED);
        set.setValueTextColor(Color.RED);
        set.setDrawValues(false);
        set.setDrawFilled(true);
        // Cubic smoothing with a red fill under the line; values are not printed at the points.
        set.setDrawCubic(true);
        set.setFillColor(Color.RED);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        d.addDataSet(set);


        return d;
    }
    //--------------------------------------------------------------------------------------------

    private LineData generateLineData2() {

        // Same shape as generateLineData but for daily lows in #0085B2, the color the legend also
        // uses for Low Temp.
        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int index = 0; index < 7; index++) {
            entries.add(new Entry((float) this.fioObject.getDaily().getData().get(index).getTemperatureMin(), index));
        }

        LineDataSet set = new LineDataSet(entries, "Low");

        set.setColor(Color.parseColor("#0085B2"));

        set.setDrawCircles(true);
        set.setCircleColor(Color.parseColor("#0085B2"));
        set.setCircleColorHole(Color.parseColor("#0085B2"));
        set.setValueTextColor(Color.parseColor("#0085B2"));
        set.setDrawValues(false);
        set.setDrawFilled(true);
        set.setDrawCubic(true);
        set.setFillColor(Color.parseColor("#0085B2"));
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        d.addDataSet(set);

        return d;
    }

    //--------------------------------------------------------------------------------------------
    private BarData generateBarData() {

        // Builds one bar per day for the left axis and appends each bar's value to checkforRain;
        // every branch adds exactly one entry, one color and one checkforRain value, so setColors
        // pairs barColors with the bars by index.
        BarData d = new BarData();

        ArrayList<BarEntry> entries = new ArrayList<>();
        final ArrayList<Integer> barColors = new ArrayList<Integer>();

        // For "us" the values reach the index functions unconverted; every other code is converted
        // first.
        if (displayDegrees.equalsIgnoreCase("us")) {      // chart data is in inches
            for (int index = 0; index < 7; index++) {

                // A day needs both a max intensity and a precip type to get a colored bar; a
                // missing value of either gives a zero bar with color 0, which is fully
                // transparent.
                if (this.fioObject.getDaily().getData().get(index).getPrecipIntensityMax() != null) { // if there is data
                    if (this.fioObject.getDaily().getData().get(index).getPrecipType() != null) {

                        switch (this.fioObject.getDaily().getData().get(index).getPrecipType()) {
                            case "rain": {
                                // Rain is scaled from the day's precipIntensity, not the max,
                                // through precipVal2Raindex and drawn green.
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity()));
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.GREEN); // green for rain
                                break;
                            }
                            case "snow": {
                                // Snow is scaled from accumulation through the daily snow index
                                // and drawn light purple; with no accumulation the bar is zero but
                                // keeps the snow color.
                                if (this.fioObject.getDaily().getData().get(index).getPrecipAccumulation() != null) {
                                    float singleCalc = FragmentPager.precipVal2SnowdexDaily(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipAccumulation()));
                                    entries.add(new BarEntry(singleCalc, index));
                                    checkforRain.add(singleCalc);
                                } else {
                                    entries.add(new BarEntry(0f, index)); // default to zero
                                    checkforRain.add(0f);
                                }
                                barColors.add(Color.parseColor("#E599FF")); // pinkish purple for snow
                                break;
                            }
                            case "sleet": {
                                // Sleet is scaled like rain but colored like snow.
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity()));
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.parseColor("#E599FF")); // pinkish purple, same as snow
                                break;
                            }
                            // Any other type string is treated as rain: same scaling, green bar.
                            default: {
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity()));
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.GREEN);
                                break;
                            }
                        }
                    } else {
                        entries.add(new BarEntry(0f, index)); // no type data
                        checkforRain.add(0f);
                        barColors.add(0); // set color to transparent if no precip occurring
                    }
                } else {
                    // Days with no max intensity get a transparent zero bar, so barColors and
                    // checkforRain keep one value per entry.
                    entries.add(new BarEntry(0f, index)); // no intensity data
                    checkforRain.add(0f);
                    barColors.add(0);
                }
            }
        } else { // in mm
            for (int index = 0; index < 7; index++) {

                if (this.fioObject.getDaily().getData().get(index).getPrecipIntensityMax() != null) { // if there is data
                    if (this.fioObject.getDaily().getData().get(index).getPrecipType() != null) {

                        switch (this.fioObject.getDaily().getData().get(index).getPrecipType()) {
                            case "rain": {
                                // 0.0393701 is inches per millimetre, so intensity is converted
                                // before indexing; e.g. 5 × 0.0393701 ≈ 0.197.
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity())* 0.0393701f);
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.GREEN); // green for rain
                                break;
                            }
                            case "snow": {
                                if (this.fioObject.getDaily().getData().get(index).getPrecipAccumulation() != null) {
                                    // Accumulation is multiplied by 0.393701, inches per
                                    // centimetre, so e.g. 10 becomes about 3.94 before
                                    // precipVal2SnowdexDaily.
                                    float singleCalc = FragmentPager.precipVal2SnowdexDaily(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipAccumulation())* 0.393701f);
                                    entries.add(new BarEntry(singleCalc, index));
                                    checkforRain.add(singleCalc);
                                } else {
                                    entries.add(new BarEntry(0f, index)); // default to zero
                                    checkforRain.add(0f);
                                }
                                barColors.add(Color.parseColor("#E599FF")); // pinkish purple for snow
                                break;
                            }
                            case "sleet": {
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity())* 0.0393701f);
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.parseColor("#E599FF")); // pinkish purple, same as snow
                                break;
                            }
                            default: {
                                float singleCalc = FragmentPager.precipVal2Raindex(Float.valueOf(this.fioObject.getDaily().getData().get(index).getPrecipIntensity())* 0.0393701f);
                                entries.add(new BarEntry(singleCalc, index));
                                checkforRain.add(singleCalc);
                                barColors.add(Color.GREEN);
                                break;
                            }
                        }
                    } else {
                        entries.add(new BarEntry(0f, index)); // no type data
                        checkforRain.add(0f);
                        barColors.add(0); // set color to transparent if no precip occurring
                    }
                } else {
                    entries.add(new BarEntry(0f, index)); // no intensity data
                    checkforRain.add(0f);
                    barColors.add(0);
                }
            }

        }
        BarDataSet set = new BarDataSet(entries, "Raindex");
        set.setColors(barColors);           // set based on arraylist
        set.setDrawValues(false);
        d.addDataSet(set);
        // The set was already added, but it is the same object, so the bars still bind to the 0–5
        // left axis.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        return d;
    }

    //--------------------------------------------------------------------------------------------

    private ArrayList<String> getXAxisValues() {
        // Placeholder labels "0" to "6", one per day; CustomTimeVals replaces them with weekday
        // names when the axis is drawn.
        ArrayList<String> labels = new ArrayList<String>();

        for (int index = 0; index < 7; index++) {
            labels.add(String.valueOf(index));
        }
        return labels;
    }

    //============================================================================================
    // replace X axis values (index) with the short day of week (Thu)   used in CombinedChart
    //============================================================================================
    private class CustomTimeVals implements XAxisValueFormatter {

        /**
         * index is the x position 0–6 and maps directly to the response's daily list; that day's
         * timestamp in seconds becomes a short weekday in the forecast zone, e.g. "Thu".
         */
        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {

            long unixTimeCode = fioObject.getDaily().getData().get(index).getTime();
            Date d = new Date(unixTimeCode * 1000L); // my unix time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("EEE"); // the day of the week (Thu)
            sdf.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone())); // use time zone from the forecast response
            String string_time = sdf.format(d);
            return string_time;
        }
    }
} //end of adapter

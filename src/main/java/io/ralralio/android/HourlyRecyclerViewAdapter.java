package io.ralralio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
 * Adapter for the hourly screen: position 0 is the rain/snow chart header, and every later
 * position p shows hour mDataSet.get(p - 1), either as a short card or as its expanded "more info"
 * card.
 */
public class HourlyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MOREINFO = 2;

    Context thisContext = null;
    private WeatherResponse fioObject = null;
    private ArrayList<DataPoint> mDataSet = null;
    DisplayMetrics displayMetrics = null;
    int squareSizeLocal;

    private DataPoint thisHour;
    long unixSecondsDOW;
    Date dateDOW;
    SimpleDateFormat sdfDOW;
    String dayofweek1;

    String cardTemp_string = null;
    String dewpoint_string = null;
    String feelsLikeString = null;
    String humidityPercent = null;
    String windImageDirection = null;
    String cloudCoverPercent = null;
    String displayDegrees = null;
    String windUnit = null;

    /**
     * Holds adapter positions (not data indexes) whose card is expanded; position 0 is never added
     * because the header has no click listener.
     */
    Set<Integer> expandedList = new HashSet<>();
    /**
     * Filled by generateBarData with one value per charted hour; it is never cleared, so each
     * header bind appends another 49 values and the max covers all of them.
     */
    ArrayList<Float> checkforRain = new ArrayList<>();

    public HourlyRecyclerViewAdapter(WeatherResponse hFioObject, DisplayMetrics hDisplayMetrics, String hDisplayDegrees) {
        thisContext = AnalyticsApplication.getAppContext();
        this.fioObject = hFioObject;
        this.displayMetrics = hDisplayMetrics;
        this.displayDegrees = hDisplayDegrees;

        // Sky icons are sized to one twelfth of the screen width, e.g. 1080 px wide gives 90 px
        // squares.
        squareSizeLocal = this.displayMetrics.widthPixels / 12;
        mDataSet = new ArrayList<>();
        // Starts with the first 12 hours; the hourly data must hold at least 12 points or get(i)
        // throws.
        for (int i = 0; i < 12; i++) {
            mDataSet.add(i, this.fioObject.getHourly().getData().get(i));
        }
    }

    /**
     * Appends hours from hBeginThisRange up to itemCount - 1 more; indexes of 49 and above are
     * dropped so the list never grows past the 49 hours the chart also uses.
     */
    public void addItems(int itemCount, int hBeginThisRange) {
        for (int i = hBeginThisRange; i < hBeginThisRange + itemCount; i++) {
            if (i < 49) {
                // add(i, ...) inserts at index i, so hBeginThisRange must equal the current size
                // or the hours go out of order (or an IndexOutOfBoundsException is thrown when it
                // is larger).
                mDataSet.add(i, fioObject.getHourly().getData().get(i));
            }
        }

        notifyDataSetChanged();
    }

    //RECYCLERVIEW FUNCTIONS
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       //This is where you'd inflate the layout for the header and the cards (children) will retrieve this
        //INFLATE THE LAYOUTS AND CREATE THE VIEW
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_ITEM) {
            // Create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_hourly, parent, false);

            vh = new CardHolder(v);
        } else if (viewType == TYPE_HEADER) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hourly_recycler_header, parent, false);

            vh = new HourlyHeader(v);

        } else if (viewType == TYPE_MOREINFO) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_hourly_moreinfo, parent, false);

            vh = new MoreInfoExpand(v);

        } else {
            // Only the three types returned by getItemViewType can arrive here.
            throw new RuntimeException("Invalid view type: " + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //THIS IS WHERE YOU SET THE DATA -- VIEWHOLDER PASSED IS FROM ONCREATEVIEWHOLDER or it's RECYCLED

        if (viewHolder instanceof CardHolder) {
            // Minus one because position 0 is the header; the card for position 1 shows hour 0.
            thisHour = mDataSet.get(position - 1);

            unixSecondsDOW = thisHour.getTime();
            dateDOW = new Date(unixSecondsDOW * 1000L);   //Convert EPOC to Date Object
            // Labels read like "Mon 3 PM", shown in the forecast location's time zone rather than
            // the device's.
            sdfDOW = new SimpleDateFormat("EEE h a");   //EEE = Day of Week, h = 12hour clock time, a = AM/PM
            sdfDOW.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            dayofweek1 = sdfDOW.format(dateDOW);

            CardHolder vh = ((CardHolder) viewHolder);
            vh.cardTime.setText(dayofweek1);

            cardTemp_string = String.valueOf(thisHour.getTemperature());
            // Cuts everything from the decimal point onward, so 72.9 shows as 72 and -3.5 as -3;
            // this relies on String.valueOf of a double always holding a ".".
            vh.cardTemperature.setText(cardTemp_string.substring(0, cardTemp_string.indexOf(".")) + "\u00B0");

            vh.cardSummary.setText(thisHour.getSummary());

            //SKYCONIZ THAT SHIZZ
            if (vh.skyconStub.getChildCount() == 0) {
                //no views have been inflated yet
                FragmentPager.skyconSelector(thisHour.getIcon(), vh.skyconStub, squareSizeLocal, false);
            }

        }
        else if (viewHolder instanceof HourlyHeader) {
            //Chart takes 40% of the screen height
            int chartHeightPx = (int) Math.round(displayMetrics.heightPixels * 0.40);
            //The Raindex text on the Y-axis is drawn by FragmentPager.RaindexCustomLabelText, the x-axis times by CustomTimeVals below.

            HourlyHeader vh = ((HourlyHeader) viewHolder);

            vh.chart.setMinimumHeight(chartHeightPx);   //Set the height of the chart
            //Y AXIS - LEFT
            YAxis leftAxis = vh.chart.getAxisLeft();
            leftAxis.setDrawGridLines(true);
            leftAxis.setGridLineWidth(1f);
            leftAxis.setGridColor(Color.parseColor("#333333"));
            leftAxis.setSpaceBottom(10f);
            leftAxis.setSpaceTop(10f);
            leftAxis.setValueFormatter(new FragmentPager.RaindexCustomLabelText());
            // The Raindex axis is fixed from 0 to 5 with 6 labels, one per whole step.
            leftAxis.setAxisMaxValue(5f);
            leftAxis.setAxisMinValue(0f);
            leftAxis.setLabelCount(6, true);
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setAxisLineColor(Color.WHITE);
            leftAxis.setAxisLineWidth(1f);


            // x-axis
            XAxis xAxis = vh.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new CustomTimeVals());
            xAxis.setDrawGridLines(true);
            xAxis.setTextColor(Color.parseColor("#ffffff"));
            xAxis.setTextSize(12f);
            xAxis.setDrawAxisLine(true);
            xAxis.setGridLineWidth(1f);
            xAxis.setGridColor(Color.parseColor("#333333"));
            xAxis.setAxisLineColor(Color.WHITE);
            xAxis.setAxisLineWidth(1f);

            //Y AXIS - RIGHT
            YAxis rightAxis = vh.chart.getAxisRight();
            rightAxis.setDrawGridLines(false);

            // The x values 0..48 and the 49 bar entries must stay the same length so each bar gets
            // a label.
            CombinedData data = new CombinedData(getXAxisValues());
            data.setData(generateBarData());
            vh.chart.setData(data);

            //LEGEND
            Legend l = vh.chart.getLegend();
            l.setTextColor(Color.WHITE);
            l.setEnabled(true);
            l.setFormSize(8f);
            l.setTextSize(12f);
            l.setForm(Legend.LegendForm.CIRCLE);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.GREEN);
            colors.add(Color.parseColor("#E599FF"));
            l.setXEntrySpace(10f);
            ArrayList<String> names = new ArrayList<>();
            names.add("Raindex");
            names.add("Snowdex");
            // Custom legend entries are used because the single data set cannot name rain and snow
            // colors apart.
            l.setCustom(colors, names);   //To show both types in the legend
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

            //Before drawing chart, check if there's actually rain/snowdex anticipated
            float checkIfRainFloatMAX = Collections.max(checkforRain);
            // The chart is hidden only when every value ever added is exactly zero; it is never
            // set back to VISIBLE.
            if (checkIfRainFloatMAX == 0) {
                //There's no rain - don't draw the chart. Draw the sun.
                vh.chart.setVisibility(View.GONE);
                vh.hourlyChartNoRain.setVisibility(View.VISIBLE);
            }

            //Style the chart
            vh.chart.setDescription("");
            vh.chart.setBackgroundColor(Color.BLACK);
            vh.chart.setGridBackgroundColor(Color.BLACK);
            vh.chart.setTouchEnabled(false);
            vh.chart.animateXY(4000, 4000);
            vh.chart.invalidate();

            // The header is kept out of the recycle pool so its chart and visibility state are not
            // reused for another position.
            viewHolder.setIsRecyclable(false);   //this will prevent tiles from bleeding

        } else if (viewHolder instanceof MoreInfoExpand) {
            //Instantiate fields created in the view holder

            thisHour = mDataSet.get(position - 1);

            //Adjust unit symbol based on user's preference
            switch (displayDegrees) {
                // "ca" and "si" show km; other units show "m" for miles.
                case "us":
                    //Miles
                    windUnit = "m";
                    break;
                case "ca":
                    //Kilometers
                    windUnit = "km";
                    break;
                case "si":
                    //Kilometers; wind is shown in m/s below
                    windUnit = "km";
                    break;
                case "uk2":
                    windUnit = "m";
                    break;
                default:
                    windUnit = "m";
            }

            feelsLikeString = String.valueOf(thisHour.getApparentTemperature());
            //Trim decimal value (round to int)
            MoreInfoExpand vh = ((MoreInfoExpand) viewHolder);
            vh.feelsLikeTemp.setText("Feels Like: " + feelsLikeString.substring(0, feelsLikeString.indexOf(".")) + "\u00B0");

            //take humidity from decimal to integer format
            humidityPercent = String.valueOf((double) Math.round(Double.valueOf(thisHour.getHumidity()) * 100));
            vh.humidText.setText("Humidity:  " + humidityPercent.substring(0, humidityPercent.indexOf(".")) + "%");

            //SET THE WIND DIRECTION TEXT & ICONS
            if (Float.valueOf(thisHour.getWindSpeed()) > 0) {
                //If there's no wind, there's no direction to draw.
                windImageDirection = new FragmentPager().windDirection(Float.valueOf(thisHour.getWindBearing()));

                // The drawable name is built at run time as "wind_" plus the direction, so a
                // drawable with that name must exist for every value windDirection can return.
                int resID = thisContext.getResources().getIdentifier("wind_" + windImageDirection, "drawable", thisContext.getPackageName());
                Bitmap windImageBmp = BitmapFactory.decodeResource(thisContext.getResources(), resID);

                Bitmap resizeWindImage = Bitmap.createScaledBitmap(windImageBmp, 20, 20, false);

                vh.windIcon.setImageBitmap(resizeWindImage);
            } else {
                vh.windIcon.setImageDrawable(null);   //No wind, no direction
            }

            vh.windText.setText("Wind:  " + thisHour.getWindSpeed() + " " + (displayDegrees.equals("si") ? "m/s" : windUnit + "/h"));

            dewpoint_string = thisHour.getDewPoint();
            // Checks for > 0, not >= 0, so a value that begins with "." keeps its full text.
            if (dewpoint_string.indexOf(".") > 0) {
                //Round down to int value if the value is decimal currently
                vh.dewPoint.setText("Dew Point:  " + dewpoint_string.substring(0, dewpoint_string.indexOf(".")) + "\u00B0");
            } else {
                //Isn't a decimal - set it (already int)
                vh.dewPoint.setText("Dew Point:  " + dewpoint_string + "\u00B0");
            }

            //Visability -- unit text follows the wind unit
            vh.visibilityText.setText("Visibility:  " + thisHour.getVisibility() + windUnit);

            //cloudCover - Convert the FIO decimal to a whole integer
            cloudCoverPercent = String.valueOf((double) Math.round(Double.valueOf(thisHour.getCloudClover()) * 100));
            vh.cloudText.setText("Cloud Cover:  " + cloudCoverPercent.substring(0, cloudCoverPercent.indexOf(".")) + "%");

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return mDataSet.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        //For if reach a position that requires "more info" tab expansion
        if (expandedList.contains(position)) {
            return TYPE_MOREINFO;
        }

        return TYPE_ITEM;
    }

    //Check if position is header.
    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Cards at the bottom
        TextView cardTime;
        TextView cardTemperature;
        TextView cardSummary;
        LinearLayout skyconStub;

        public CardHolder(View v) {
            super(v);
            cardTime = (TextView) v.findViewById(R.id.cardTime);
            cardTemperature = (TextView) v.findViewById(R.id.cardTemperature);
            cardSummary = (TextView) v.findViewById(R.id.cardSummary);
            skyconStub = (LinearLayout) v.findViewById(R.id.skyconStub);

            v.setOnClickListener(this);
        }

        //ON CLICK LISTENER FOR TAPPING THE CARDS
        @Override
        public void onClick(View view) {
            //click on the card to expand the more info and then click THAT to shrink back
            //this will add or remove that position to an array so we know which positions to expand
            expandedList.add(getAdapterPosition());

            //This will expand the specific card at a given adapter position (as set above)
            notifyItemChanged(getAdapterPosition());    //since this position is now in the array, onBindViewHolder will now know to expland
        }
    }

    class HourlyHeader extends RecyclerView.ViewHolder {
        CombinedChart chart;
        ImageView hourlyChartNoRain;

        public HourlyHeader(View v) {
            super(v);
            chart = (CombinedChart) v.findViewById(R.id.hourlyChart);
            hourlyChartNoRain = (ImageView) v.findViewById(R.id.hourlyChart_norain);
        }
    }

    class MoreInfoExpand extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView feelsLikeTemp;
        TextView windText;
        TextView humidText;
        TextView cloudText;
        TextView dewPoint;
        TextView visibilityText;
        ImageView windIcon;

        public MoreInfoExpand(View v) {
            super(v);
            //TextViews in more info tab
            feelsLikeTemp = (TextView) v.findViewById(R.id.feelsliketemp);
            windText = (TextView) v.findViewById(R.id.windtext);
            humidText = (TextView) v.findViewById(R.id.humidtext);
            cloudText = (TextView) v.findViewById(R.id.cloudtext);
            dewPoint = (TextView) v.findViewById(R.id.moreInfoDewPoint);
            visibilityText = (TextView) v.findViewById(R.id.moreInfoVisibility);
            windIcon = (ImageView) v.findViewById(R.id.windIcon);

            v.setOnClickListener(this);
        }

        //ON CLICK LISTENER FOR TAPPING TO COLLAPSE (CLOSE) THE MORE INFO TAB
        @Override
        public void onClick(View view) {
            //this will remove position from array so we know NOT to expand this position view unless added back to array
            expandedList.remove(getAdapterPosition());
            //re-bind this view
            notifyItemChanged(getAdapterPosition());
        }
    }

    //GRAPH CONSTRUCTION
    //GENERATE BAR DATA
    private BarData generateBarData() {
        BarData barData = new BarData();
        ArrayList<BarEntry> entries = new ArrayList<>();
        String precipationTypeHOURLY;
        ArrayList<Integer> entryListColors = new ArrayList<>();


        //ADJUST BASED ON DISPLAY UNIT (SNOWDEX IS ADJUSTED BASED ON PRECIP ACCUMULATION)
        String hourlyDisplayUnit = displayDegrees;
        // With "us" the API values are already in inches; every other unit is converted from
        // metric below. Both branches read exactly 49 hours, so there must be at least 49 data
        // points.
        if (hourlyDisplayUnit.equalsIgnoreCase("us")) {
            for (int index = 0; index < 49; index++) {
                if (fioObject.getHourly().getData().get(index).getPrecipType() != null) {

                    precipationTypeHOURLY = fioObject.getHourly().getData().get(index).getPrecipType();
                    switch (precipationTypeHOURLY) {
                        case "snow":
                            if (fioObject.getHourly().getData().get(index).getPrecipAccumulation() != null) {
                                //Did check != null so has a float value even if currently just text converted to float.
                                float hourlySnowdex = FragmentPager.precipVal2SnowdexNowHourly(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipAccumulation()));
                                entries.add(new BarEntry(hourlySnowdex, index));
                                //Save for next step to check if there is a graph to generate or can just draw in a cloudy w snow on it icon.
                                checkforRain.add(hourlySnowdex);
                            } else {
                                entries.add(new BarEntry(0f, index));
                                checkforRain.add(0f);
                            }
                            entryListColors.add(Color.parseColor("#E599FF"));
                            break;
                        case "sleet":
                            float hourlyPrecip = FragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipIntensity()));
                            entries.add(new BarEntry(hourlyPrecip, index));
                            //save to check later.
                            checkforRain.add(hourlyPrecip);
                            //if sleet, set color to purple instead of green
                            entryListColors.add(Color.parseColor("#E599FF"));
                            break;
                        case "rain":
                        default:
                            float hourlyPrecip1 = FragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipIntensity()));
                            entries.add(new BarEntry(hourlyPrecip1, index));
                            //save to check later.
                            checkforRain.add(hourlyPrecip1);
                            //if no sleet or snow, it's rain - color is green
                            entryListColors.add(Color.GREEN);
                            break;
                    }
                } else {
                    //if precipType is null, set to 0 (and set color to 0)
                    entries.add(new BarEntry(0f, index));
                    checkforRain.add(0f);
                    // Color 0 is fully transparent, so zero bars for hours with no precipitation
                    // type are drawn invisible; each entry needs a color at the same index.
                    entryListColors.add(0);
                }
            }

        } else {
            //hourlyDisplayUnit is not US (so precip intensity is in mm. Convert to inches by * 0.0393701
            //if there's not 1) snow 2) sleet value, that means it's currently rain (at least to start off)
            for (int index = 0; index < 49; index++) {
                if (fioObject.getHourly().getData().get(index).getPrecipType() != null) {
                    precipationTypeHOURLY = fioObject.getHourly().getData().get(index).getPrecipType();
                    switch (precipationTypeHOURLY) {
                        case "snow":
                            //converting from cm to inches
                            if (fioObject.getHourly().getData().get(index).getPrecipAccumulation() != null) {
                                // Accumulation in cm is multiplied by 0.393701 to get inches, e.g.
                                // 10 cm gives about 3.94 in.
                                float hourlySnowdex = FragmentPager.precipVal2SnowdexNowHourly(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipAccumulation()) * 0.393701f);

                                entries.add(new BarEntry(hourlySnowdex, index));

                                //Save for next step to check if there is a graph to generate or can just draw in a cloudy w snow on it icon.
                                checkforRain.add(hourlySnowdex);
                            } else {
                                //Precip Accumulation value was null - but it IS snow - so set to 0
                                entries.add(new BarEntry(0f, index));
                                checkforRain.add(0f);
                            }
                            entryListColors.add(Color.parseColor("#E599FF"));
                            break;
                        case "sleet":
                            //need to convert mm to inches by *0.0393701
                            //PrecipVal2Raindex expects a float
                            float hourlyPrecip = FragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipIntensity()) * 0.0393701f);

                            entries.add(new BarEntry(hourlyPrecip, index));
                            //save to check later.
                            checkforRain.add(hourlyPrecip);
                            //if sleet, set color to purple instead of green
                            entryListColors.add(Color.parseColor("#E599FF"));
                            break;
                        case "rain":
                        default:
                            //need to convert mm to inches by *0.0393701
                            float hourlyPrecip1 = FragmentPager.precipVal2Raindex(Float.valueOf(fioObject.getHourly().getData().get(index).getPrecipIntensity()) * 0.0393701f);

                            entries.add(new BarEntry(hourlyPrecip1, index));
                            //save to check later.
                            checkforRain.add(hourlyPrecip1);
                            //if no sleet or snow, it's rain - color is green
                            entryListColors.add(Color.GREEN);
                            break;
                    }
                } else {
                    //if precip type is null
                    entries.add(new BarEntry(0f, index));
                    checkforRain.add(0f);
                    //value got added to both entries and checkforRain.. so add 0 value to entryListColors
                    entryListColors.add(0);
                }
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "Raindex");

        dataSet.setColors(entryListColors);
        dataSet.setDrawValues(false);   //disable labeling value for each point on bar

        barData.addDataSet(dataSet);

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return barData;
    }

    //X-AXIS VALUES
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();

        for (int i = 0; i < 49; i++) {
            xAxis.add(String.valueOf(i));
        }

        return xAxis;
    }

    //CUSTOM TIME FOR BOTTOM LABELS
    private class CustomTimeVals implements XAxisValueFormatter {

        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            // The index of the x value is used as the hourly data index, which is why the x values
            // are 0..48.
            long thisLabelTime = fioObject.getHourly().getData().get(index).getTime();
            Date dateTime = new Date(thisLabelTime * 1000L);   //Convert EPOC to Date Object (seconds to milliseconds)
            // Gives labels like "3PM" in the forecast's own time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("ha");  //ha = 12hour clock time
            sdf.setTimeZone(TimeZone.getTimeZone(fioObject.getTimezone()));
            return sdf.format(dateTime);
        }
    }

}

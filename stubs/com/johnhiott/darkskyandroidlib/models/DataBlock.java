// Stand-in for com.johnhiott.darkskyandroidlib.models.DataBlock: the minutely, hourly or daily block of a Dark Sky forecast.
package com.johnhiott.darkskyandroidlib.models;

import java.util.ArrayList;

public class DataBlock {

    private String summary;
    private String icon;
    private ArrayList<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataPoint> getData() {
        return data;
    }
}

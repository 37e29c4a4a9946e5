// Stand-in for com.johnhiott.darkskyandroidlib.models.WeatherResponse: a Dark Sky forecast as read by Gson.
package com.johnhiott.darkskyandroidlib.models;

import java.util.ArrayList;

public class WeatherResponse {

    private double latitude;
    private double longitude;
    private String timezone;
    private DataPoint currently;
    private DataBlock minutely;
    private DataBlock hourly;
    private DataBlock daily;
    private ArrayList<AlertsBlock> alerts;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** IANA/Java time zone id of the place, e.g. "Etc/GMT+5". */
    public String getTimezone() {
        return timezone;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getMinutely() {
        return minutely;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }

    /** Null when the forecast carries no alerts. */
    public ArrayList<AlertsBlock> getAlerts() {
        return alerts;
    }
}

// Stand-in for com.johnhiott.darkskyandroidlib.models.DataPoint: the weather at one minute, hour or day of a Dark Sky forecast.
package com.johnhiott.darkskyandroidlib.models;

public class DataPoint {

    // Times are Unix seconds. Fields absent from a point (e.g. temperature in minutely data) stay 0 or null.
    private long time;
    private String summary;
    private String icon;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double apparentTemperatureMin;
    private long sunriseTime;
    private long sunsetTime;
    // Kept as the JSON number's text; the app parses them itself.
    private String precipIntensity;
    private String precipIntensityMax;
    private String precipAccumulation;
    private String humidity;
    private String windSpeed;
    private String windBearing;
    private String dewPoint;
    private String visibility;
    private String cloudCover;
    private String ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    /** "rain", "snow", "sleet", ...; null when not precipitating. */
    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getApparentTemperatureMin() {
        return apparentTemperatureMin;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipIntensityMax() {
        return precipIntensityMax;
    }

    /** Snow accumulation; null unless snowing. */
    public String getPrecipAccumulation() {
        return precipAccumulation;
    }

    /** Relative humidity, 0-1. */
    public String getHumidity() {
        return humidity;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    /** Degrees, 0-359. */
    public String getWindBearing() {
        return windBearing;
    }

    public String getDewPoint() {
        return dewPoint;
    }

    public String getVisibility() {
        return visibility;
    }

    /** Cloud cover, 0-1 (JSON "cloudCover"; the misspelt name is the library's). */
    public String getCloudClover() {
        return cloudCover;
    }

    public String getOzone() {
        return ozone;
    }
}

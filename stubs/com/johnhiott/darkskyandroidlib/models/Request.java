// Stand-in for com.johnhiott.darkskyandroidlib.models.Request: the place, units and language of a forecast request.
package com.johnhiott.darkskyandroidlib.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    /** Unit systems of the forecast service, by their query value. */
    public enum Units {
        US("us"), SI("si"), CA("ca"), UK2("uk2"), AUTO("auto");

        private final String value;

        Units(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Summary languages of the forecast service, by their query value. */
    public enum Language {
        ENGLISH("en");

        private final String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String lat;
    private String lng;
    private Units units;
    private Language language;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /** "units" and "lang" query parameters, each only when set. */
    public Map<String, String> getQueryParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (units != null) {
            params.put("units", units.getValue());
        }
        if (language != null) {
            params.put("lang", language.getValue());
        }
        return params;
    }

    /** "<lat>,<lng>", the path segment of the forecast URL. */
    @Override
    public String toString() {
        return lat + "," + lng;
    }
}

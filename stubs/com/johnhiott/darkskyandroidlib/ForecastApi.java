// Stand-in for com.johnhiott.darkskyandroidlib.ForecastApi: holds the Retrofit 1 RestAdapter of the Dark Sky forecast service for one API key.
package com.johnhiott.darkskyandroidlib;

import retrofit.RestAdapter;

public class ForecastApi {

    private static final String BASE_URL = "http://api.forecast.example/forecast/";

    private static ForecastApi instance;

    private final RestAdapter restAdapter;

    private ForecastApi(String apiKey) {
        restAdapter = new RestAdapter.Builder().setEndpoint(BASE_URL + apiKey).build();
    }

    /** Replaces the shared instance with one whose endpoint is .../forecast/<apiKey>. */
    public static void create(String apiKey) {
        instance = new ForecastApi(apiKey);
    }

    /** The instance made by the last create call, or null before any. */
    public static ForecastApi getInstance() {
        return instance;
    }

    public RestAdapter getRestAdapter() {
        return restAdapter;
    }
}

/*
 * Holds one Retrofit RestAdapter whose endpoint depends on a period name.
 */
package io.ralralio.android;

import retrofit.RestAdapter;

public class ForecastApiTest {
    private static final String BASE_API_URL = "http://weather-app.example/assets/jsontest/";

    private RestAdapter mRestAdapter;
    private static ForecastApiTest mInstance;

    /**
     * Returns null until create has been called.
     */
    public static ForecastApiTest getInstance() {
        return mInstance;
    }

    public RestAdapter getRestAdapter() {
        return mRestAdapter;
    }

    public static void create(String period) {
        mInstance = new ForecastApiTest(period);
    }

    private ForecastApiTest(String period) {

        // For example, period "daily" gives the base URL followed by "daily.json?".
        String api_url = BASE_API_URL + period + ".json?";

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(api_url).build();
    }
}

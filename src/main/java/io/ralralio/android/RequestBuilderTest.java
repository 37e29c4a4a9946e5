/*
 * Builds a WeatherTest client from ForecastApiTest's REST adapter and offers two ways to fetch a
 * WeatherResponse. The callback form passes only the callback on, while the Observable form passes
 * the request and its query parameters.
 */
package io.ralralio.android;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;

import rx.Observable;

public class RequestBuilderTest {

    private WeatherTest mWeather = ForecastApiTest.getInstance().getRestAdapter().create(WeatherTest.class);

    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        mWeather.getWeather(callback);
    }

    public Observable<WeatherResponse> getWeather(Request request) {
        return mWeather.getWeather(request, request.getQueryParams());
    }

}

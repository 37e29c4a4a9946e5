// Stand-in for com.johnhiott.darkskyandroidlib.RequestBuilder: asks the forecast service of ForecastApi for the weather at a Request's place.
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class RequestBuilder {

    /** Retrofit service: GET <endpoint>/<lat>,<lng>?units=..&lang=.. */
    public interface WeatherService {
        @GET("/{lat},{lng}")
        void getWeather(@Path("lat") String lat, @Path("lng") String lng,
                        @QueryMap Map<String, String> queryParams, Callback<WeatherResponse> callback);
    }

    // ForecastApi.create must have been called before a RequestBuilder is made.
    private final WeatherService service = ForecastApi.getInstance().getRestAdapter().create(WeatherService.class);

    /** Asynchronous: the callback gets the parsed forecast or the RetrofitError. */
    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        service.getWeather(request.getLat(), request.getLng(), request.getQueryParams(), callback);
    }
}

package io.ralralio.android;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

import rx.Observable;

/**
 * Retrofit service of the fake data endpoint. The endpoint already ends in ".json?", so what these
 * paths add lands in the query string.
 */
public interface WeatherTest {

    @GET("/")
    void getWeather(Callback<WeatherResponse> callback);

    @GET("/{latlng}")
    Observable<WeatherResponse> getWeather(@Path("latlng") Request request, @QueryMap Map<String, String> queryParams);
}

package io.ralralio.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Daily forecast page: summary text, a list of days, an ad and elevation lookup when it becomes
 * visible.
 */
public class DailyFragment extends Fragment {
    View layoutView;
    WeatherResponse fioObject;
    public Double elevation = 0.0;

    DisplayMetrics displayMetrics;
    String displayDegrees;
    FragmentPager fragmentPager;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set fragmentPager object
        fragmentPager = FragmentPager.ctxt;
        // Set fioObject from Parent Activity.
        fioObject = fragmentPager.fioObject;
        // If that doesn't work, grab the last one from Shared Prefs.
        if(fioObject == null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String fioSavedObject = settings.getString("lastFIOobject","");
            Gson gson = new Gson();
            fioObject = gson.fromJson(fioSavedObject, WeatherResponse.class);
        }

        // Get variables from parent activity
        displayMetrics = fragmentPager.getDisplayMetrics();
        displayDegrees = fragmentPager.getDisplayDegrees();

        // Set layout
        layoutView = inflater.inflate(R.layout.fragment_daily, container, false);
        // Nothing stored yet: the page stays empty until the pager shows the forecast.
        if (fioObject == null) {
            return layoutView;
        }

        // Set Graph Summary
        TextView summaryChartTV = (TextView) layoutView.findViewById(R.id.dailychart_summary);
        String dailyChartSummary = fioObject.getDaily().getSummary();
        summaryChartTV.setText(dailyChartSummary);

        // Setup the RecyclerView
        mRecyclerView = (RecyclerView) layoutView.findViewById(R.id.dailyRecyclerView);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new DailyRecyclerViewAdapter(fioObject, displayMetrics, displayDegrees, this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                //You can have a viewholder class reference and dereference views/imageviews here
                if (holder instanceof DailyRecyclerViewAdapter.CardHolder) {
                    ((DailyRecyclerViewAdapter.CardHolder) holder).skyconStub.removeAllViews();
                }
            }
        });

        // mAdView is cleared in onDestroyView, so each new layout's ad view gets its own request.
        if(mAdView == null) {
            // Download an Ad
            mAdView = (AdView) layoutView.findViewById(R.id.dailyAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("14D2C5F9009F4C6BA38475B5F51443DA") // Nexus 4 Lollipop
                    .addTestDevice("264383F7326C111F8FBAD2CB94B3D9C5") // Nexus 9 Marshmallow
                    .addTestDevice("B4768D0D701AD32887742D4527B4CA98")
                    .build();
            mAdView.loadAd(adRequest);
            Log.d("LifeCycle - Ads", "Loaded New Ad");
        }

        // Setup Clickable Forecast Warning
        TextView forecastAttri = (TextView) layoutView.findViewById(R.id.forecastattriDaily);
        forecastAttri.setMovementMethod(LinkMovementMethod.getInstance());

        return layoutView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires only once the fragment is resumed as well as visible, so a pager pre-loading it
        // off screen does not start the request.
        if (isVisibleToUser && this.isResumed() && this.isMenuVisible() && fioObject != null) {
            // DailyFragment is now visible.  Get elevation data.
            Log.d("LifeCycle - Ads", "isVisible");
            // Uses fioObject from onCreateView, so this must not run before the view has been
            // created, nor when no forecast was there to show.
            getElevationData(fioObject.getLatitude(), fioObject.getLongitude());
        }
    }

    public void getElevationData(double latitude, double longitude) {
        // Call the elevation api and get the relevant data from JSON Object.
        Ion.with(this)
                .load("http://nationalmap.gov/epqs/pqs.php?x="+longitude+"&y="+latitude+"&units=Meters&output=json")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Elevation is kept only for a positive reading; zero or negative results
                        // leave the previous value, starting at 0.0. A missing Elevation_Query or
                        // Elevation field would throw inside this callback.
                        if (e == null
                                && result.getAsJsonObject("USGS_Elevation_Point_Query_Service") != null
                                && result.getAsJsonObject("USGS_Elevation_Point_Query_Service").getAsJsonObject("Elevation_Query")
                                .get("Elevation").getAsDouble() > 0.0) {
                            elevation = result.getAsJsonObject("USGS_Elevation_Point_Query_Service").getAsJsonObject("Elevation_Query")
                                    .get("Elevation").getAsDouble();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("DailyFragment",null);
        // Resumes the ad paused in onPause; it lives until onDestroyView.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The ad goes with its layout; onStop leaves it paused so that onResume can resume it.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

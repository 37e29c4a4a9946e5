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
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

/**
 * Lists hourly forecast rows in a RecyclerView, loading five more rows as the user scrolls near
 * the end, with an ad banner.
 */
public class HourlyFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    FragmentPager fragmentPager;
    View layoutView;
    WeatherResponse fioObject;
    private AdView mAdView;
    DisplayMetrics displayMetrics;
    String displayDegrees;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        fragmentPager = FragmentPager.ctxt;

        fioObject =fragmentPager.fioObject;

        layoutView=inflater.inflate( R.layout.fragment_hourly,container, false);

        // Falls back to the last stored response; if none was saved, the empty string parses to
        // null and the page stays empty until the pager shows the forecast.
        if(fioObject==null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String json = prefs.getString( "lastFIOobject","" );
            fioObject = new Gson().fromJson(json,WeatherResponse.class );
            if (fioObject == null) {
                return layoutView;
            }
        }

        displayMetrics=fragmentPager.getDisplayMetrics();
        displayDegrees=fragmentPager.getDisplayDegrees();

        TextView summary = (TextView) layoutView.findViewById( R.id.hourlychart_summary );
        summary.setText( fioObject.getHourly().getSummary() );

        mRecyclerView = (RecyclerView) layoutView.findViewById(R.id.hourlyRecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new HourlyRecyclerViewAdapter(fioObject,displayMetrics,displayDegrees);
        mRecyclerView.setAdapter(mAdapter);
        // The new adapter starts again from 12 hours, so the endless-scroll state starts over too.
        previousTotal = 0;
        loading = true;




        mRecyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled( recyclerView, dx, dy );

                // Standard endless-scroll check: after a load, wait until the item count grows
                // past previousTotal, then request more once the remaining rows fall within
                // visibleThreshold.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // One is subtracted from the total before comparing, and addItems receives the
                // last index as its start position.
                if (!loading && (totalItemCount-1 - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    ((HourlyRecyclerViewAdapter)mAdapter).addItems( 5,totalItemCount-1 );



                    // Blocks further loads until the adapter reports a larger item count.
                    loading = true;

                  }


            }

        } );
        mRecyclerView.setRecyclerListener( new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // A card reused for another item drops its icon, so the next bind adds the new one.
                if (holder instanceof HourlyRecyclerViewAdapter.CardHolder) {
                    ((HourlyRecyclerViewAdapter.CardHolder) holder).skyconStub.removeAllViews();
                }
            }
        } );

        // Look up the AdView as a resource and load a request.

        if (mAdView == null){
            // mAdView is cleared in onDestroyView, so each new layout's ad view gets its own request.
            mAdView = (AdView)layoutView.findViewById(R.id.hourlyAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice( "14D2C5F9009F4C6BA38475B5F51443DA" )
                    .addTestDevice( "264383F7326C111F8FBAD2CB94B3D9C5" )
                    .addTestDevice( "B4768D0D701AD32887742D4527B4CA98" )
                    .build();

            mAdView.loadAd(adRequest);
            Log.d("LifeCycle - Ads","Loaded New Ad");

    }

        TextView forecastattri = (TextView) layoutView.findViewById( R.id.forecastattriHourly);
        forecastattri.setMovementMethod( LinkMovementMethod.getInstance());



        return layoutView;
    }
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible && isResumed() && isMenuVisible()){
            Log.d("LifeCycle - Ads","isVisible");
        }
    }

    /**
     * Scroll state is kept on the fragment and reset in onCreateView along with the adapter.
     */
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 4; // The minimum amount of items to have below your current scroll
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
        Log.d("LifeCycle - HOURLY", "onDestroy");
    }
    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();

    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle - HOURLY", "onStart");
    }
    @Override
    public void onDestroyView() {
        // The ad goes with its layout; onStop leaves it paused so that onResume can resume it.
        if (mAdView != null) mAdView.destroy();
        mAdView = null;
        super.onDestroyView();
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle - Hourly", "OnStop");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen event each time the fragment resumes.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("HourlyFragment", null);
        if (mAdView != null) mAdView.resume();
        Log.d("LifeCycle - Hourly", "onRsume");
    }
}

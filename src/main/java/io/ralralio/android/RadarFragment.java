/*
 * Shows a Google map around the forecast location and lays a radar GIF for the visible area over
 * it as an image view. onCreateView picks up the forecast and requests the child map. onMapReady
 * sets up the map and, once the map has loaded and the fragment is on screen, calls loadRadar.
 * loadRadar attaches the camera listeners on its first run; after that, moving the camera removes
 * the overlay, and each camera stop restarts a two-second countdown that loads a fresh image. A
 * banner ad is created for each view and is paused, resumed and destroyed with the fragment's
 * lifecycle.
 */
package io.ralralio.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class RadarFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener{


    /**
     * Overlay currently added to mapView. At most one exists, since each load and each camera move
     * removes the old one first.
     */
    private ImageView radarLoop;
    private GoogleMap googleMap;
    /**
     * Pending delayed reload started by onCameraIdle; null when none is waiting.
     */
    CountDownTimer timer = null;
    WeatherResponse fioObject;
    View layoutView;
    private AdView mAdView;
    private FrameLayout mapView;
    private ProgressBar spinner;

    private boolean fragmentResume=false;
    private boolean fragmentVisible=false;
    private boolean fragmentOnCreated=false;
    /**
     * Guards loadRadar so the camera listeners are attached only on its first run.
     */
    private boolean idleListenerSet=false;

    private SupportMapFragment mapFragment;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    FragmentPager fragmentPager;


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // FragmentPager.ctxt is read statically, so the host must have set it before this view is
        // built; its fioObject may still be null.
        fragmentPager = FragmentPager.ctxt;
        fioObject = fragmentPager.fioObject;

        // With no live forecast, the last one saved as JSON under "lastFIOobject" is used; if that
        // key was never written, this is null and onMapReady leaves the camera where it is.
        if ( fioObject == null ){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Gson gson = new Gson();
            String json = pref.getString("lastFIOobject", "");
            fioObject = gson.fromJson(json, WeatherResponse.class);

        }

        //inflate view for this fragment
        layoutView = inflater.inflate(R.layout.fragment_radar, container, false);

        // Looking the map up first keeps a child map that already exists, such as after
        // recreation, instead of stacking a second one in the same container.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.radarMap);
        if (mapFragment == null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.radarMap, mapFragment).commit();
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // The same container holds the map fragment and the radar image views added later, and its
        // size sets the requested image size.
        mapView = (FrameLayout)layoutView.findViewById(R.id.radarMap);
        spinner = (ProgressBar)layoutView.findViewById(R.id.radarLoadingProgressBar);

        // mAdView is cleared in onDestroyView, so each new layout's ad view gets its own request.
        if (mAdView == null){
            loadRadarAd();
        }

        return layoutView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only when the fragment is both resumed and shown in the pager, so pages that are
        // merely created offscreen fetch nothing.
        if (isVisibleToUser && isResumed() && this.isMenuVisible()) {
            // Fragment is already resumed, so reload the radar when it becomes visible
            fragmentResume=true;
            fragmentVisible=true;
            fragmentOnCreated=true;
            // Requesting the map again re-runs onMapReady, which recentres the camera on the
            // forecast location.
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
            // Before the map has been handed over, onMapReady's loaded callback loads the radar.
            if (googleMap != null) {
                loadRadar();
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (timer != null) {
            timer.cancel();
            spinner.setVisibility(View.GONE);
            this.timer = null;
        }
        if (radarLoop != null) {
            mapView.removeView(radarLoop);
            radarLoop = null;
        }
    }

    @Override
    public void onCameraIdle() {

        if (timer != null) {
            timer.cancel();
        }

        spinner.setVisibility(View.VISIBLE);

        // Debounce: each idle restarts a 2000 ms countdown and only onFinish acts. For example, if
        // the camera stops at 0 s, then moves and stops again at 1.5 s, the first countdown is
        // cancelled and the radar loads at 3.5 s.
        timer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                loadRadar();
                timer=null;
            }
        }.start();

    }


    /**
     * Configures the map once available and loads the radar after the map has loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // Centres on the forecast coordinates at zoom level 7; without a forecast the map keeps
        // its default camera.
        if (fioObject != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fioObject.getLatitude(), fioObject.getLongitude()),7));
        }
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
                // The check keeps a fragment that is hidden or offscreen from fetching radar when
                // its map finishes loading.
                if (isVisible() && isMenuVisible()) {
                    loadRadar();
                }
            }
        });
    }

    /**
     * Requires googleMap to be set, so this must only run after onMapReady.
     */
    public void loadRadar(){

        Toast.makeText(getContext(),"Latest Radar loading..." ,Toast.LENGTH_SHORT).show();

        if (!idleListenerSet) { // only set the listener once
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            idleListenerSet=true;
        }
        // The corners of the visible region become the image's bounding box, so the GIF covers
        // what is on screen.
        LatLngBounds bb =  googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng NE = bb.northeast;
        LatLng SW = bb.southwest;

        String wuURL = null;
        // Requests a quarter-size image that keeps the container's aspect ratio; for example, a
        // 1080×1600 container asks for 270×400.
        int width = mapView.getWidth() / 4;
        int height = mapView.getHeight() / 4;

        // A southwest corner with a longitude strictly between -12 and 5 selects the radar
        // endpoint, and any other value selects the animatedradar one. Both send the same
        // parameters.
        if (SW.longitude > -12 && SW.longitude < 5) {
            wuURL = "http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/radar/image.gif?smooth=1&maxlat=" + NE.latitude + "&maxlon=" +
                NE.longitude + "&minlat=" + SW.latitude + "&minlon=" + SW.longitude + "&width=" + width + "&height=" + height +
                "&rainsnow=1&newmaps=0&num=10&delay=25";
        } else {

            wuURL = "http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/animatedradar/image.gif?smooth=1&maxlat=" + NE.latitude + "&maxlon=" +
                    NE.longitude + "&minlat=" + SW.latitude + "&minlon=" + SW.longitude + "&width=" + width + "&height=" + height +
                    "&rainsnow=1&newmaps=0&num=10&delay=25";

        }

        Log.d("wuURL:",wuURL);

        if (radarLoop != null) {
            mapView.removeView(radarLoop);
            radarLoop = null;
        }

        radarLoop = new ImageView(getContext());

        // Ion loads asynchronously into the new view. On failure the view shows a transparent
        // drawable, and the callback hides the spinner in either case.
        Ion.with(getContext())
                .load(wuURL)
                .withBitmap()
                .error(android.R.drawable.screen_background_light_transparent)
                .intoImageView(radarLoop)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        spinner.setVisibility(View.GONE);
                    }
                });

        // The view is added before its image arrives, so it is already in place when Ion fills it.
        mapView.addView(radarLoop);

    }

    public void loadRadarAd(){

        // Uses the ad view of the current layout, so this must run after layoutView is inflated.
        // Requests from the listed test devices receive test ads.
        mAdView = (AdView) layoutView.findViewById(R.id.radarAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("1438A2FA1E85BA4B67F61AB979160612")
                .addTestDevice("26154630DE9CF3AAE770B5D1D6D2A72B")
                .addTestDevice("B43CAF5F4575C6C5E598FF5315747F93")
                .build();
        mAdView.loadAd(adRequest);
        Log.d("LifeCycle - Radar","Loaded New Ad");
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // An analytics event named for this screen is logged on every resume, not just the first.
        mFirebaseAnalytics.logEvent("RadarFragment",null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroyView normally clears mAdView first, so this only destroys an ad view that is
        // still held.
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the child map, which must have been created in
        // onCreateView.
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {

        // The ad is paused before super.onPause runs.
        if (mAdView != null) {
            mAdView.pause();
        }


        super.onPause();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The ad goes with its layout; onStop leaves it paused so that onResume can resume it.
        if (mAdView != null) {
            mAdView.destroy();
            // Clearing the field makes the next onCreateView request a new ad for its new layout.
            mAdView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {

        // Cancelling stops a pending countdown from calling loadRadar while the fragment is
        // stopped.
        if (timer != null) {
            timer.cancel();
        }

        super.onStop();
    }

}

/*
 * Shows every saved location as a marker on a map hosted in a child SupportMapFragment.
 * onCreateView finds or creates that child fragment, asks for the map asynchronously and keeps the
 * inflater for later. onMapReady then loads the rows, adds markers titled with the name and
 * carrying the original name as snippet, frames the camera, stores the map and registers this
 * fragment as marker and info-window listener along with a custom info-window adapter. A marker
 * tap centres on it at zoom 12 or closer, and a tap on its info window opens FragmentPager with
 * the marker's coordinates.
 */
package io.ralralio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//this class gets called when a user chooses to view the Saved Locations page in map view
public class SavedLocationsMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener  {
    /**
     * Assigned only in the non-empty branch of onMapReady, the same place the marker listener is
     * registered, so onMarkerClick always finds it set.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private LayoutInflater inflater;
    /**
     * Parallel lists: index i in each holds the latitude and longitude of the same location, used
     * only to find the camera bounds.
     */
    List<Double> latArray = new ArrayList<>();
    List<Double> longArray = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // creates the mapFragment
        View view = inflater.inflate(R.layout.fragment_savedlocationsmap, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.savedLocationsMap);
        // When the layout does not already hold the map fragment, a new one is created and
        // committed into the same container id.
        if (mapFragment == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.savedLocationsMap, mapFragment).commit();
        }

        if (mapFragment != null) {
            // The map arrives later through onMapReady on this fragment.
            mapFragment.getMapAsync(this);
        }

        // Kept for the info-window adapter, which inflates its view long after onCreateView has
        // returned.
        this.inflater = inflater;
        return view;
    }

    @Override // places the saved locations on the map once it is ready
    public void onMapReady(GoogleMap googleMap) {
        final SavedLocationsHelper locationsHelper = new SavedLocationsHelper(this.getContext());
        final List<SavedLocation> locations = locationsHelper.getAllSavedLocations();
        if (locations.size() > 0){

            // Every location's coordinates are collected in parallel lists so the bounds below can
            // be computed from their extremes; lists from an earlier map are dropped first.
            latArray.clear();
            longArray.clear();
            for (int i=0; i < locations.size(); i++) { // gets data from DB
                String lat = locations.get(i).getLatitude();
                String lng = locations.get(i).getLongitude();
                // Coordinates are stored as strings; a value that is not a number makes
                // Double.valueOf throw NumberFormatException and stops the loop.
                latArray.add(Double.valueOf(lat));
                longArray.add(Double.valueOf(lng));
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(lat), Double.valueOf(lng)))
                        .title(locations.get(i).getName()));
                marker.setSnippet(locations.get(i).getOrigName());
            }

            // The corners are built from each axis's extremes: latitudes 40 and 42 with longitudes
            // -75 and -70 give south-west (40, -75) and north-east (42, -70).
            Double maxLat = Collections.max(latArray);
            Double minLat = Collections.min(latArray);
            Double maxLng = Collections.max(longArray);
            Double minLng = Collections.min(longArray);

            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(minLat, minLng), new LatLng(maxLat, maxLng)
            );
            // A single location would give bounds of zero size, so the camera is centred on it at
            // zoom 12 instead.
            if (locations.size() == 1){
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latArray.get(0), longArray.get(0)), 12));

            }
            else {
                // Fits all markers with 200 pixels of padding on each side.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
            }

            this.googleMap = googleMap;
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker arg0) {
                    // Returning null keeps the default window frame and asks getInfoContents for
                    // the inner view.
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {

                    // Getting view from the layout file map_infowindow
                    View v = inflater.inflate(R.layout.map_infowindow, null);

                    // Getting the text views of the layout
                    TextView title = (TextView) v.findViewById(R.id.infoTitle);
                    TextView addr = (TextView) v.findViewById(R.id.infoAddress);
                    TextView addr2 = (TextView) v.findViewById(R.id.infoClickHere);

                    // Returning the view containing InfoWindow contents
                    title.setText(marker.getTitle());
                    addr.setText(marker.getSnippet());
                    String secondText = "Click For Forecast";
                    addr2.setText(secondText);

                    return v;
                }
            });
        }
        else {
            // With no saved locations the camera fits a fixed box from (28.7, -127.5) to (48.85,
            // -55.9) with 50 pixels of padding, and no listeners or adapter are set.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                    new LatLng(28.7, -127.5), new LatLng(48.85, -55.9)
            ), 50));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) //creates the FragmentPager with chosen location coordinates
    {
        Intent intent = new Intent(getContext(), FragmentPager.class);
        // Coordinates are sent as strings, matching the extras the list tab sends; unlike there,
        // no flags are set and this activity is not finished, so Back returns to the map.
        intent.putExtra("places_lat", String.valueOf(marker.getPosition().latitude));
        intent.putExtra("places_lng", String.valueOf(marker.getPosition().longitude));
        intent.putExtra("name", marker.getTitle());
        intent.putExtra("isSavedLocationValue", true);
        startActivity(intent);//starting a new activity with custom intent

    }

    @Override // re-positions the camera when a marker is clicked
    public boolean onMarkerClick(Marker marker) {

        // Zooms in to at least 12 but never zooms out: at 14 the camera only recentres on the
        // marker.
        if (googleMap.getCameraPosition().zoom < 12){
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12));
        }
        else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getCameraPosition().zoom));

        }
        // Returning false lets the map also run its default marker handling, which opens the info
        // window.
        return false;
    }


    @Override // resumes the map fragment along with this one
    public void onResume() {
        super.onResume();
        // Forwards the resume to the child map fragment if one was found or created.
        if (mapFragment != null) {
            mapFragment.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}

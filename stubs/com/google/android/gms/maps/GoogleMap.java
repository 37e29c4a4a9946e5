// Stand-in for Google Play services Maps GoogleMap: camera, markers, info windows and listeners drawn on the map fragment's FrameLayout.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web Mercator map over the SupportMapFragment's view: the world is 256dp * 2^zoom wide. Each marker
 * is a TextView showing its title, a child of the map view placed at the marker's projected point;
 * clicking it runs the marker click listener and then (unless consumed) shows the info window, a
 * clickable FrameLayout (added to the map view) around the adapter's or the default content.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private FrameLayout view;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap() {
    }

    /** Called by SupportMapFragment for each view it creates; the markers are redrawn on it. */
    void attach(FrameLayout newView) {
        // The view stays an empty FrameLayout holding only marker and info window views: no tiles
        // are drawn and touch gestures never move the camera, unlike Maps.
        view = newView;
        infoWindowMarker = null;
        infoWindow = null;
        newView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v != view) {
                    return; // a view the fragment has since replaced
                }
                placeOverlays();
                if (mapLoadedCallback != null) {
                    postMapLoaded();
                }
            }
        });
        for (Map.Entry<Marker, View> entry : markers.entrySet()) {
            entry.setValue(newMarkerView(entry.getKey()));
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The flag is only recorded: nothing is drawn and no location permission is checked, unlike
     * Maps, which shows the location layer and throws a SecurityException without that permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once and both listeners are called before this returns; in Maps,
        // animateCamera moves the camera over time and onCameraIdle follows when it stops.
        apply(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** The region shown now, from the camera and the view's size (the display's size before layout). */
    public Projection getProjection() {
        double world = worldPx();
        double halfWidth = widthPx() / 2 / world;   // in world widths
        double halfHeight = heightPx() / 2 / world;
        double west;
        double east;
        if (halfWidth >= 0.5) {
            west = -180;
            east = 180;
        } else {
            west = target.longitude - halfWidth * 360;
            east = target.longitude + halfWidth * 360;
        }
        double centerY = mercatorY(target.latitude);
        LatLng southwest = new LatLng(latitudeOf(centerY + halfHeight), west);
        LatLng northeast = new LatLng(latitudeOf(centerY - halfHeight), east);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    /** onMapLoaded is posted to the main looper once the map's view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null && view != null && view.isLaidOut()) {
            postMapLoaded();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.put(marker, view != null ? newMarkerView(marker) : null);
        placeOverlays();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            // Before layout the display's size is used for the fit; Maps instead throws an
            // IllegalStateException when a newLatLngBounds update with padding is applied before
            // the map has been laid out.
            fit(update.bounds, update.padding);
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
        placeOverlays();
        OnCameraMoveStartedListener moveStarted = cameraMoveStartedListener;
        if (moveStarted != null) {
            moveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        OnCameraIdleListener idle = cameraIdleListener;
        if (idle != null) {
            idle.onCameraIdle();
        }
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside the padded view. */
    private void fit(LatLngBounds bounds, int padding) {
        double west = bounds.southwest.longitude;
        double lngSpan = bounds.northeast.longitude - west;
        if (lngSpan < 0) {
            lngSpan += 360; // the bounds cross the antimeridian
        }
        double southY = mercatorY(bounds.southwest.latitude);
        double northY = mercatorY(bounds.northeast.latitude);
        double tile = TILE_DP * density();
        double width = Math.max(1, widthPx() - 2 * padding);
        double height = Math.max(1, heightPx() - 2 * padding);
        double zoomX = lngSpan > 0 ? log2(width / (lngSpan / 360 * tile)) : MAX_ZOOM;
        double zoomY = southY > northY ? log2(height / ((southY - northY) * tile)) : MAX_ZOOM;
        zoom = clampZoom((float) Math.min(zoomX, zoomY));
        target = new LatLng(latitudeOf((southY + northY) / 2), west + lngSpan / 2);
    }

    private View newMarkerView(final Marker marker) {
        TextView markerView = new TextView(view.getContext());
        markerView.setText(marker.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // When the click is not consumed, only the info window is shown; Maps by
                    // default also moves the camera to the marker.
                    showInfoWindow(marker);
                }
            }
        });
        view.addView(markerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return markerView;
    }

    private void showInfoWindow(final Marker marker) {
        // An info window only goes away when another replaces it or the fragment supplies a new
        // view; in Maps, tapping the map closes it.
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            String text = marker.getTitle() != null ? marker.getTitle() : "";
            if (marker.getSnippet() != null) {
                text += "\n" + marker.getSnippet();
            }
            TextView plain = new TextView(view.getContext());
            plain.setText(text);
            content = plain;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(content);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = frame;
        // The content is added as a live view, so its own clickable children receive touches; Maps
        // draws the info window as an image and reports clicks only on the whole window.
        view.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeOverlays();
    }

    /** Moves marker views (bottom centre on the point) and the info window (above its marker). */
    private void placeOverlays() {
        if (view == null || view.getWidth() == 0) {
            return;
        }
        for (Map.Entry<Marker, View> entry : markers.entrySet()) {
            float[] point = pixelOf(entry.getKey().getPosition());
            View markerView = entry.getValue();
            markerView.setTranslationX(point[0] - markerView.getWidth() / 2f);
            markerView.setTranslationY(point[1] - markerView.getHeight());
        }
        if (infoWindow != null) {
            float[] point = pixelOf(infoWindowMarker.getPosition());
            infoWindow.setTranslationX(point[0] - infoWindow.getWidth() / 2f);
            infoWindow.setTranslationY(point[1] - markers.get(infoWindowMarker).getHeight()
                    - infoWindow.getHeight());
        }
    }

    /** Pixel position of a point in the map view, for the current camera. */
    private float[] pixelOf(LatLng position) {
        double world = worldPx();
        double dx = (position.longitude - target.longitude) / 360;
        dx -= Math.floor(dx + 0.5); // the shorter way round the world
        double dy = mercatorY(position.latitude) - mercatorY(target.latitude);
        return new float[] {(float) (view.getWidth() / 2.0 + dx * world),
                (float) (view.getHeight() / 2.0 + dy * world)};
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    private double widthPx() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private double heightPx() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private double density() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private double worldPx() {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double y) {
        double clamped = Math.max(0, Math.min(1, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }
}

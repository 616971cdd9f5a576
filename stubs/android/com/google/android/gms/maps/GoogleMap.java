// Stand-in for the Google Maps GoogleMap, written for this app: a renderer that draws nothing but keeps the
// markers, circles, settings and camera position the app gives it. Camera framing assumes a 320x320 px viewport
// and 256 px Web Mercator tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    static final int VIEWPORT_PX = 320;
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private boolean myLocationEnabled;

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /**
     * getMarkers and getCircles are not part of the Maps SDK GoogleMap; here they return the live
     * lists this stub keeps.
     */
    public List<Marker> getMarkers() { return markers; }
    public List<Circle> getCircles() { return circles; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.bounds.getCenter(), zoomToFit(update.bounds, update.padding), 0, 0);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(cameraPosition);
    }

    /** Zoom at which the bounds' larger span (as a fraction of the world) fits the padded viewport. */
    static float zoomToFit(LatLngBounds bounds, int padding) {
        double px = Math.max(1, VIEWPORT_PX - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double lngFraction = lngSpan / 360.0;
        double latFraction = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fraction = Math.max(lngFraction, latFraction);
        if (!(fraction > 0)) return MAX_ZOOM;
        double zoom = Math.log(px / (256.0 * fraction)) / Math.log(2);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }
}

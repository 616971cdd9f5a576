// Stand-in for the Google Maps OnMapReadyCallback, written for this app: told when a MapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

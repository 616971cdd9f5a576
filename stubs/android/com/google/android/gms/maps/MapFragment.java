// Stand-in for the Google Maps MapFragment, written for this app: a platform Fragment with an empty view that
// hands its (drawing-free) GoogleMap to callers on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    private synchronized GoogleMap map() {
        if (map == null) map = new GoogleMap();
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap m = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onMapReady(m); }
        });
    }
}

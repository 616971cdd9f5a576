package com.lorbefen.zoheny.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.MapFragment;

/**
 * Map inside a scroll view: while a finger is on the map, the scroll view does not take its
 * touches, so the map can be panned.
 */
public class MyMapFragment extends MapFragment {

    private ScrollView scrollView;

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout touchLayer = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (scrollView != null) {
                    int action = event.getActionMasked();
                    scrollView.requestDisallowInterceptTouchEvent(
                            action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }
                return super.dispatchTouchEvent(event);
            }
        };
        touchLayer.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchLayer;
    }
}

/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps), for running the
 * app under Robolectric here, where no map tiles can be had. It is an androidx Fragment (layouts name
 * it in a <fragment> tag) whose view is a plain area: dragging it moves the camera of its GoogleMap
 * unless the map's gestures are off. getMapAsync hands the map over on the main thread.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * The real call throws unless made on the main thread; this stub posts from any thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!map.getUiSettings().gesturesEnabled) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        map.scrollBy(event.getX() - lastX, event.getY() - lastY, v.getResources().getDisplayMetrics().density);
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        return view;
    }
}

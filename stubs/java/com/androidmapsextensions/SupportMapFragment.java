// Stand-in for android-maps-extensions (com.androidmapsextensions.SupportMapFragment), not served by any registry.
// A support-library Fragment that shows an empty view in place of the rendered map. Once its view exists it
// delivers the map (com.google.android.gms.maps.GoogleMap) and the extended map wrapping it to the callbacks
// of getMapAsync/getExtendedMapAsync on the main thread, then tells the extended map it has loaded.
package com.androidmapsextensions;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<com.google.android.gms.maps.OnMapReadyCallback> mapCallbacks = new ArrayList<>();
    private final List<OnMapReadyCallback> extendedMapCallbacks = new ArrayList<>();
    private com.google.android.gms.maps.GoogleMap map;
    private DelegatingGoogleMap extendedMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        if (map == null) {
            map = new com.google.android.gms.maps.GoogleMap(view);
            extendedMap = new DelegatingGoogleMap(map);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
                extendedMap.onLoaded();
            }
        });
        return view;
    }

    private void deliver() {
        List<com.google.android.gms.maps.OnMapReadyCallback> maps = new ArrayList<>(mapCallbacks);
        List<OnMapReadyCallback> extendedMaps = new ArrayList<>(extendedMapCallbacks);
        mapCallbacks.clear();
        extendedMapCallbacks.clear();
        for (com.google.android.gms.maps.OnMapReadyCallback callback : maps) {
            callback.onMapReady(map);
        }
        for (OnMapReadyCallback callback : extendedMaps) {
            callback.onMapReady(extendedMap);
        }
    }

    public void getMapAsync(com.google.android.gms.maps.OnMapReadyCallback callback) {
        mapCallbacks.add(callback);
        postDeliveryIfReady();
    }

    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        extendedMapCallbacks.add(callback);
        postDeliveryIfReady();
    }

    private void postDeliveryIfReady() {
        if (map != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    /** The extended map, or null before the fragment's view is created. */
    public GoogleMap getExtendedMap() {
        return extendedMap;
    }
}

// Stand-in for Google Play services' SupportMapFragment: an androidx Fragment that shows a plain map-coloured view
// and hands its GoogleMap to getMapAsync callbacks on the main looper once that view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (map == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        // The view is a bare View filled with one fixed colour, whereas the real
        // SupportMapFragment shows a map view that draws tiles and labels.
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(view);
        if (!pending.isEmpty()) {
            handler.post(deliver);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(deliver);
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        pending.add(callback);
        if (map != null) {
            handler.post(deliver);
        }
    }
}

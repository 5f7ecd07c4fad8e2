// Stand-in for the Google Maps class SupportMapFragment, written for this project from its
// callers (not Google's code). Its view is a plain FrameLayout standing for the map surface;
// getMap() returns the one GoogleMap it owns.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        map.attachView(surface);
        return surface;
    }

    public GoogleMap getMap() {
        return map;
    }
}

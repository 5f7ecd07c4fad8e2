// Stand-in for the Gaode (AMap) SDK class SupportMapFragment, written for this project from its
// callers (not Gaode's code). A support Fragment whose view is a MapView; its map outlives the view.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = mapView(inflater.getContext());
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.onCreate(savedInstanceState);
        return view;
    }

    /** The fragment's map, or null while the fragment is not attached and has no view yet. */
    public AMap getMap() {
        if (mapView == null && getActivity() == null) {
            return null;
        }
        return mapView(getActivity()).getMap();
    }

    private MapView mapView(Context context) {
        if (mapView == null) {
            mapView = new MapView(context);
        }
        return mapView;
    }
}

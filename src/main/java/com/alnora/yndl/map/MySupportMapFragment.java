package com.alnora.yndl.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Google map fragment whose map surface is wrapped in a TouchableWrapper, so that the map
 * layout can follow the raw touch events on the map (NewGuidMapActivity_SdkMapNew, FootMapActivity).
 */
public class MySupportMapFragment extends SupportMapFragment {

    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity() != null ? getActivity() : inflater.getContext());
        mTouchView.addView(mapView);
        return mTouchView;
    }

}

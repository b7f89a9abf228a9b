/*
 * Shows a point of impact that can't be changed: the area comes in through the fragment arguments,
 * and the cells are made unclickable once the view exists.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A point of impact that is only shown: it can't be changed.
 */
public class VehicleDamageAreaInalterableFragment extends VehicleDamageAreaFragment {

    private static final String KEY_POI = "POI";

    public static VehicleDamageAreaInalterableFragment newInstance(int poi) {
        Bundle args = new Bundle();
        args.putInt(KEY_POI, poi);
        VehicleDamageAreaInalterableFragment fragment = new VehicleDamageAreaInalterableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onCreateView, so the cells exist and get painted; disableOnCreate
        // writes the flag directly, not through the empty override below.
        disableOnCreate();
        setSelected(getArguments() == null ? 0 : getArguments().getInt(KEY_POI));
    }

    @Override
    public void setViewClickable(boolean clickable) {
    }
}

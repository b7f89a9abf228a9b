/*
 * Shows the point of impact chosen for a damage report as a card that embeds a read-only vehicle
 * damage area fragment. newInstance packs the point of impact and the submit time into the
 * arguments bundle, and onCreate unpacks them into fields. onViewCreated then adds the child
 * fragment for that point. Because the values live in the arguments, they are restored when the
 * framework recreates the fragment.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaInalterableFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The card that displays the POI that was selected for the damage report.
 */
public class PoiCardFragment extends Fragment {

    private static final String KEY_POI = "POI";
    private static final String KEY_SUBMIT_TIME = "SUBMIT_TIME";
    private static final String TAG = "PoiCardFragment";

    private int poi;
    private long submitTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_card, container, false);

        FragmentManager fm = getChildFragmentManager();
        VehicleDamageAreaInalterableFragment fragment = VehicleDamageAreaInalterableFragment.newInstance(poi);
        fm.beginTransaction().add(R.id.poi_container, fragment);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new child is added to poi_container only if the child manager does not already hold one.
        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager restores the earlier child into
        // poi_container, so this check keeps a second damage area fragment from being stacked on
        // it.
        if (fm.findFragmentById(R.id.poi_container) == null) {
            VehicleDamageAreaInalterableFragment fragment = VehicleDamageAreaInalterableFragment.newInstance(poi);
            fm.beginTransaction().add(R.id.poi_container, fragment).commit();
        }


    }

    public static PoiCardFragment newInstance(int poi, long submitTime) {
        Bundle args = new Bundle();

        args.putInt(KEY_POI, poi);
        args.putLong(KEY_SUBMIT_TIME, submitTime);

        PoiCardFragment fragment = new PoiCardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // getInt and getLong return 0 when a key is absent, so a missing submit time reads as
            // 0, which setupDate treats as the current time.
            poi = bundle.getInt(KEY_POI);
            submitTime = bundle.getLong(KEY_SUBMIT_TIME);
        }
    }

    protected void setupDate( View v ) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");

        TextView title = (TextView) v.findViewById(R.id.review_title);

        // if we don't have a submit time, just set the date to today
        if (submitTime == 0) {
            // Writes the current time back to the field, so later calls reuse this moment instead
            // of reading the clock again.
            submitTime = System.currentTimeMillis();
        }
        title.setText(simpleDateFormat.format(new Date(submitTime))
                + " | " + v.getContext().getString(R.string.point_of_impact));
    }

}

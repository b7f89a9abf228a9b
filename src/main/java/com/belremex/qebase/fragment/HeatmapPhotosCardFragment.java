/*
 * Shows a grid of heatmap photos under a dated title, plus a button that opens the heatmap detail
 * screen. newInstance stores the photo list directly on the instance, and onCreateView hands it to
 * the grid adapter. setupDate reads the stored estimate through DataService's persistence service
 * to date the title. When the estimate can't be read, the title falls back to today's date and the
 * view is still built.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.HeatmapDetailActivity;
import com.belremex.qebase.adapter.HeatmapPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This is the view page that shows the heatmap photos.
 */
public class HeatmapPhotosCardFragment extends Fragment {

    private static final String TAG = "HeatmapPhotosCardFrag";

    private GridView gallery;
    /**
     * Photo list passed to newInstance and handed unchanged to the grid adapter; it is not placed
     * in the arguments bundle.
     */
    private List<HeatmapImageQE> imageData;
    private HeatmapPhotosGridViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_heatmap_photos_card, container, false);

        gallery = (GridView) v.findViewById(R.id.heatmap_photo_view);

        // Set the View Adapter and items that are to be displayed
        adapter = new HeatmapPhotosGridViewAdapter(v.getContext(), imageData);

        // clicking on an item does nothing
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        gallery.setAdapter(adapter);

        // Catches failures from DataService.getInstance or setupDate and only logs them, so the
        // title keeps its inflated text and the button below is still wired.
        try {
            setupDate(DataService.getInstance(getActivity().getApplicationContext()), v);
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: looking up estimate with persistence service failed.", e);
        }

        v.findViewById(R.id.heatmap_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchHeatmapDetailActivity();
            }
        });

        return v;
    }

    protected void launchHeatmapDetailActivity() {
        Intent intent = new Intent(getActivity(), HeatmapDetailActivity.class);
        startActivity(intent);
    }

    public static HeatmapPhotosCardFragment newInstance(List<HeatmapImageQE> imageData) {
        Bundle args = new Bundle();
        HeatmapPhotosCardFragment fragment = new HeatmapPhotosCardFragment();
        fragment.setArguments(args);
        fragment.imageData = imageData;
        return fragment;
    }

    protected void setupDate(DataService dataService, View v ) {
        // "MMM dd" gives an abbreviated month and a two-digit day in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");

        TcorResponse estimate = null;
        try {
            // A failed lookup is printed and leaves estimate null, which the step below turns into
            // the current time.
            estimate = dataService.getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView title = (TextView) v.findViewById(R.id.review_title);
        // Both a missing estimate and an estimate date of 0 fall through to
        // System.currentTimeMillis(), so the title always shows a date.
        long estimateDate = estimate != null ? estimate.getEstimateDate() : 0L;

        // if we don't have an estimate date, just set the date to today
        if (estimateDate == 0) {
            estimateDate = System.currentTimeMillis();
        }
        // The result reads as "<month day> | <card title>", with the card title taken from
        // resources.
        title.setText(simpleDateFormat.format(new Date(estimateDate))
                + " | " + v.getContext().getString(R.string.heatmap_photos_card_title));
    }


}

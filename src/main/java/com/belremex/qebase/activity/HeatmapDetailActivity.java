/*
 * Reads the list that SummaryActivity persisted and inflates one row per heatmap into the vertical
 * list, decoding each image's bytes into a bitmap. A missing, empty or unreadable list shows the
 * empty view instead.
 */
package com.belremex.qebase.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.util.List;

/**
 * Each heatmap of the claim at full width with its title and description, as the summary cached
 * them under SummaryActivity.getHeatmapPersistenceKey().
 */
public class HeatmapDetailActivity extends AppCompatActivity {

    private static final String TAG = "HeatmapDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heatmap_detail);

        LinearLayout list = (LinearLayout) findViewById(R.id.heatmap_detail_list);
        List<?> heatmaps = null;
        try {
            // Read as a raw List; any failure is logged and then treated like a missing list, so
            // the empty view appears.
            heatmaps = DataService.getInstance(getApplicationContext()).getPersistenceService()
                    .find(SummaryActivity.getHeatmapPersistenceKey(), List.class);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: reading the heatmaps failed", e);
        }
        // Null and empty both show the empty text and leave the list without rows.
        if (heatmaps == null || heatmaps.isEmpty()) {
            findViewById(R.id.heatmap_detail_empty).setVisibility(View.VISIBLE);
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        for (Object item : heatmaps) {
            // Elements come back untyped and are cast to HeatmapImageQE one by one.
            HeatmapImageQE heatmap = (HeatmapImageQE) item;
            // Inflated without attaching, so the row gets layout parameters from the list, and
            // then added explicitly below.
            View row = inflater.inflate(R.layout.heatmap_detail_item, list, false);
            ((TextView) row.findViewById(R.id.heatmap_detail_title)).setText(heatmap.getTitle());
            ((TextView) row.findViewById(R.id.heatmap_detail_description)).setText(heatmap.getDescription());
            // A heatmap without image bytes leaves the row's image view as the layout defines it.
            if (heatmap.getImage() != null) {
                ((ImageView) row.findViewById(R.id.heatmap_detail_image)).setImageBitmap(
                        BitmapFactory.decodeByteArray(heatmap.getImage(), 0, heatmap.getImage().length));
            }
            list.addView(row);
        }
    }
}

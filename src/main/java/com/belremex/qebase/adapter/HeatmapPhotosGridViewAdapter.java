/*
 * Binds each heatmap in the given list to one cell of a shared item layout. On every bind the
 * image bytes are decoded to a bitmap and the title is set under it; nothing is cached between
 * binds.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.util.List;

/**
 * Thumbnails of the claim's heatmaps with their titles, for the heatmap card's grid. A missing
 * list (a recreated card) shows nothing.
 */
public class HeatmapPhotosGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<HeatmapImageQE> data;

    public HeatmapPhotosGridViewAdapter(Context context, List<HeatmapImageQE> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid binds no cell and getItem and getView are
        // not reached for it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it stands, so every view set below must be set again on
        // each bind, or the previous heatmap's content would stay visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.heatmap_photo_item, parent, false);
        HeatmapImageQE heatmap = data.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.heatmap_photo_image);
        if (heatmap.getImage() != null) {
            // Decodes the whole byte array at full size on each bind, from offset 0 to its length.
            image.setImageBitmap(BitmapFactory.decodeByteArray(heatmap.getImage(), 0, heatmap.getImage().length));
        } else {
            // Clearing the drawable keeps a recycled cell from showing the previous heatmap's
            // bitmap when this one has no image bytes.
            image.setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.heatmap_photo_title)).setText(heatmap.getTitle());
        return view;
    }
}

package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one quick-valuation row (condition photos or additional photos) on the summary:
 * thumbnail and title per cell. With showUploadState, a photo changed since its upload is marked
 * as pending. The thumbnails come ready in the items, so the data service is not read.
 */
public class QuickValuationReviewPhotosGridViewAdapter extends BaseAdapter {

    /**
     * Public and may be null; getCount then gives 0.
     */
    public List<ImageItem> data;

    private final Context context;
    private final int itemLayout;
    private final boolean showUploadState;

    public QuickValuationReviewPhotosGridViewAdapter(DataService dataService, Context context, int itemLayout,
                                                     ArrayList<ImageItem> data, boolean showUploadState) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.data = data;
        this.showUploadState = showUploadState;
    }

    @Override
    public int getCount() {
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        ImageItem item = data.get(position);
        ((ImageView) view.findViewById(R.id.qv_photo_image)).setImageBitmap(item.getImage());
        TextView title = (TextView) view.findViewById(R.id.qv_photo_title);
        String text = item.getTitle();
        // Pending when the photo changed after its last upload; for example, uploaded at 100 and
        // changed at 150 shows "Title - " and the pending text.
        if (showUploadState && item.getLastUploaded() < item.getLastModified()) {
            // Only with showUploadState; otherwise the title alone is shown.
            text = text + " - " + context.getString(R.string.summary_photo_pending_upload);
        }
        title.setText(text);
        return view;
    }
}

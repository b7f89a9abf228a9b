/*
 * Shows ImageItem cells whose upload state comes from two timestamps, lastUploaded and
 * lastModified. The constructor registers the adapter with ReviewPhotosGridElementManager, which
 * calls markAsUploaded for one photo order after an upload, and reload to resync every item from
 * the data service's image collection. The list is kept by reference and is public, so a caller
 * that changes it must call notifyDataSetChanged itself.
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
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of photos: thumbnail, title and whether the photo is uploaded, waiting for its
 * upload, or (in retake mode) retaken since its upload. An item without id is the cell that adds
 * a photo. Every adapter is registered with {@link ReviewPhotosGridElementManager}, so uploads
 * can refresh all grids.
 */
public class ReviewPhotosGridViewAdapter extends BaseAdapter {

    public List<ImageItem> data;

    private final DataService dataService;
    private final Context context;
    private final int layoutResourceId;
    private final boolean retakeMode;

    public ReviewPhotosGridViewAdapter(DataService dataService, Context context, int layoutResourceId,
                                       ArrayList<ImageItem> data, boolean retakeMode) {
        this.dataService = dataService;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.retakeMode = retakeMode;
        // Registers during construction, so from then until unregister, markAsUploaded and
        // reloadAllGrids reach this instance.
        ReviewPhotosGridElementManager.register(this);
    }

    @Override
    public int getCount() {
        return data.size();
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
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        ImageItem item = data.get(position);
        ImageView image = cell.findViewById(R.id.review_item_image);
        TextView status = cell.findViewById(R.id.review_item_status);
        ((TextView) cell.findViewById(R.id.review_item_title)).setText(item.getTitle());
        if (item.getId() == null) {
            image.setImageResource(R.drawable.capture_add_placeholder);
            // The status is cleared because a recycled cell may still show a real photo's status.
            status.setText("");
        } else {
            image.setImageBitmap(item.getImage());
            status.setText(statusText(item));
        }
        return cell;
    }

    /**
     * Returns a string resource id, which getView passes to TextView.setText(int).
     */
    private int statusText(ImageItem item) {
        // Uploaded needs an upload time and no change after it. For example, lastUploaded 50 with
        // lastModified 40 is uploaded, while lastUploaded 0 never is, even when lastModified is
        // also 0.
        if (item.getLastUploaded() > 0 && item.getLastUploaded() >= item.getLastModified()) {
            return R.string.photo_status_uploaded;
        }
        // In retake mode, a photo that was uploaded and then changed (lastUploaded 50,
        // lastModified 60) reads as retaken. Without an upload, or outside retake mode, it reads
        // as pending.
        return retakeMode && item.getLastUploaded() > 0 ? R.string.photo_status_retaken : R.string.photo_status_pending;
    }

    /**
     * Matches by order and skips the add cell, so every real item with that order gets the time.
     * The cells are not redrawn here; a later reload or notifyDataSetChanged shows the change.
     */
    void markAsUploaded(int order, long lastUploaded) {
        for (ImageItem item : data) {
            if (item.getId() != null && item.getOrder() == order) {
                item.setLastUploaded(lastUploaded);
            }
        }
    }

    /**
     * Takes the photos' upload times from the claim's collection again, and the thumbnail of a
     * photo changed since.
     */
    public void reload() {
        // Without a stored collection the items stay as they are, but the grid is still refreshed
        // at the end.
        ImageCollection collection = dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)
                ? dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY) : null;
        if (collection != null && collection.getImages() != null) {
            for (ImageItem item : data) {
                for (ImageMetadata image : collection.getImages()) {
                    // Each item is compared with every stored image, and the add cell's null id
                    // matches none.
                    if (image.getId().equals(item.getId())) {
                        // Only a changed modification time reads and decodes the stored thumbnail
                        // again, so unchanged photos keep their bitmap.
                        if (image.getLastModified() != item.getLastModified()) {
                            ImageThumbnail thumbnail = dataService.getImageThumbnail(image.getId());
                            item.setImage(BitmapFactory.decodeByteArray(thumbnail.getThumbnail(), 0, thumbnail.getThumbnail().length));
                            item.setLastModified(image.getLastModified());
                        }
                        // The upload time is copied for every matched item, whether or not it
                        // changed.
                        item.setLastUploaded(image.getLastUploaded());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}

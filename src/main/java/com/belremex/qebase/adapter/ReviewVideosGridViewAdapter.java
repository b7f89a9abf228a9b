/*
 * Keeps its own copy of the video list, so the add-cell handling never changes the caller's list.
 * The add cell is a VideoItem of type ADD_VIDEO_BUTTON that resetTakeVideoItem removes and, where
 * allowed, appends again. setVideoItemList applies this step but the constructor does not, so a
 * new adapter shows only the given videos until resetTakeVideoItem runs.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid cells of videos: title and whether the video is uploaded. Outside the summary the last
 * cell adds a video, while fewer than AppState.MAX_DAMAGE_VIDEOS are recorded.
 */
public class ReviewVideosGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutResourceId;
    private final boolean summaryMode;
    /**
     * Initialised here, so a null list passed to the constructor leaves an empty grid.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();

    public ReviewVideosGridViewAdapter(Context context, int layoutResourceId, List<VideoItem> videoItems, boolean summaryMode) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.summaryMode = summaryMode;
        if (videoItems != null) {
            videoItemList.addAll(videoItems);
        }
    }

    @Override
    public int getCount() {
        return videoItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        VideoItem item = videoItemList.get(position);
        ImageView image = cell.findViewById(R.id.review_item_image);
        TextView status = cell.findViewById(R.id.review_item_status);
        if (item.getType() == VIDEO_TYPE.ADD_VIDEO_BUTTON) {
            image.setImageResource(R.drawable.capture_add_placeholder);
            ((TextView) cell.findViewById(R.id.review_item_title)).setText(R.string.add_video);
            // The status is cleared so that a recycled cell shows no status for the add cell.
            status.setText("");
        } else {
            image.setImageResource(R.drawable.capture_video_placeholder);
            ((TextView) cell.findViewById(R.id.review_item_title)).setText(item.getTitle());
            // Uploaded when lastUploaded is at least lastModified, so 0 and 0 counts as uploaded.
            // Unlike the photo grid, no upload time above zero is required.
            status.setText(item.getLastUploaded() >= item.getLastModified()
                    ? R.string.photo_status_uploaded : R.string.photo_status_pending);
        }
        return cell;
    }

    public List<VideoItem> getVideoItemList() {
        // Returns the live list with the add cell included; changes to it show only after
        // notifyDataSetChanged.
        return videoItemList;
    }

    public void setVideoItemList(List<VideoItem> videoItems) {
        // Copies the given list, so the caller's later changes don't reach the grid; videoItems
        // must not be null here.
        videoItemList = new ArrayList<>(videoItems);
        resetTakeVideoItem();
    }

    /**
     * Puts the add-video cell last, or leaves it out in the summary and once the most videos are
     * recorded.
     */
    public void resetTakeVideoItem() {
        // Every add cell is removed first, so repeated calls never leave two.
        for (Iterator<VideoItem> it = videoItemList.iterator(); it.hasNext(); ) {
            if (it.next().getType() == VIDEO_TYPE.ADD_VIDEO_BUTTON) {
                it.remove();
            }
        }
        // The limit counts only videos, since the add cell was removed above. With
        // MAX_DAMAGE_VIDEOS 3, two videos get the add cell and three do not.
        if (!summaryMode && videoItemList.size() < AppState.MAX_DAMAGE_VIDEOS) {
            VideoItem addVideo = new VideoItem();
            addVideo.setType(VIDEO_TYPE.ADD_VIDEO_BUTTON);
            videoItemList.add(addVideo);
        }
        notifyDataSetChanged();
    }
}

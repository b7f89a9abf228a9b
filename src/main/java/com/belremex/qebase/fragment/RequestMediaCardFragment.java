/*
 * Builds the whole card once, each time its view is created, from the shared AppState fields, so
 * it shows what those fields hold at that moment and does not refresh when they change later. One
 * row per retake reason is inflated into the list, and then the video line is filled in or hidden.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Summary card of the media the appraiser asks for again: the photos grouped by retake reason
 * (AppState.issuePhotoList) and the requested video (AppState.requestedVideo). Its button calls
 * the activity's goToRetakeIssuePhotoScreen.
 */
public class RequestMediaCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_media_card, container, false);

        TextView title = (TextView) view.findViewById(R.id.request_media_title);
        // The current date, formatted in the default locale as in "Mar 05", is put in front of the
        // layout's own title text, giving "Mar 05 | <title>".
        title.setText(new SimpleDateFormat("MMM dd").format(new Date()) + " | " + title.getText());

        LinearLayout list = (LinearLayout) view.findViewById(R.id.request_media_list);
        for (Map.Entry<String, List<RetakeImage>> reason : AppState.issuePhotoList.entrySet()) {
            // The list is passed as parent only for its layout params, with attach set to false;
            // addView below attaches the row, so rows follow the map's iteration order.
            View reasonView = inflater.inflate(R.layout.request_media_reason_item, list, false);
            ((TextView) reasonView.findViewById(R.id.request_media_reason)).setText(reason.getKey());
            StringBuilder photos = new StringBuilder();
            for (RetakeImage image : reason.getValue()) {
                // A newline goes before every entry but the first, so two photos read "• Front:
                // dent" and "• Rear" on separate lines, with no trailing newline.
                if (photos.length() > 0) {
                    photos.append('\n');
                }
                photos.append("\u2022 ").append(image.getName());
                // The comment is added only when it is non-null and non-empty; otherwise the line
                // holds just the photo name.
                if (image.getComment() != null && !image.getComment().isEmpty()) {
                    photos.append(": ").append(image.getComment());
                }
            }
            ((TextView) reasonView.findViewById(R.id.request_media_photos)).setText(photos);
            list.addView(reasonView);
        }

        TextView video = (TextView) view.findViewById(R.id.request_media_video);
        // With no requested-video state, or one that does not request a video, the line is removed
        // from the layout (GONE) instead of being left blank.
        if (AppState.requestedVideo != null && AppState.requestedVideo.isVideoRequested()) {
            String comment = AppState.requestedVideo.getComment();
            video.setText(getString(R.string.summary_video_requested)
                    + (comment == null || comment.isEmpty() ? "" : ": " + comment));
            video.setVisibility(View.VISIBLE);
        } else {
            video.setVisibility(View.GONE);
        }
        return view;
    }
}

/*
 * Shows the stored video collection in a grid and lets the user add, preview or delete videos
 * through a popup menu on each grid cell. onCreateView parses the fragment tag as JSON into a
 * ReviewPhotoTag for the title, loads the collection from the SDK video collection handler and
 * hands its list to the grid adapter. Taps build a popup whose items are pruned by item type and
 * view-only rules. Capture and preview both launch VideoCaptureActivity with the same request
 * code, and onActivityResult reloads the grid from the handler when a captured video comes back.
 * Deletion goes through a confirmation dialog and then refreshes the grid the same way, with
 * selectedVideoItem and the adapter's list shared between these handlers.
 */
package com.belremex.qebase.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.ReviewPhotosActivity;
import com.belremex.qebase.activity.VideoCaptureActivity;
import com.belremex.qebase.adapter.ReviewVideosGridViewAdapter;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iAddVideoImplicitly;
import com.belremex.qebase.photovideointerface.iVideoPendingUpload;
import com.belremex.sdk.android.common.adapter.VerticalScrollView;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class ReviewVideosActivityFragment extends Fragment implements iAddVideoImplicitly {

    private static final String TAG = "ReviewVideosActivityFra";

    private GridView gallery;
    public static String FROM_ACTIVITY = "from_activity";
    private ReviewVideosGridViewAdapter adapter;
    private VideoItem selectedVideoItem;
    private ObjectMapper mapper = new ObjectMapper();
    private DataService dataService;

    /**
     * Static, so it is shared by all instances and holds the activity of whichever instance ran
     * onCreateView most recently.
     */
    public static Activity mActivity;

    /**
     * Implemented by a hosting activity to report retake mode; isRetakeModeAndAlreadyUploaded
     * checks for it with instanceof, so an activity that does not implement it is treated as not
     * retaking.
     */
    public interface IsRetaking {
        public boolean retakeMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review_videos, container, false);
        ReviewPhotoTag tag = null;
        mActivity = getActivity();

        try {
            // Unknown properties in the tag JSON are ignored instead of failing the parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // getTag() must hold JSON for a ReviewPhotoTag; a parse failure is rethrown as
            // IllegalArgumentException carrying the tag text, so the view is never built from a
            // bad tag.
            tag = mapper.readValue(getTag(), ReviewPhotoTag.class);
            String str = tag.getType().toString();
            Log.i("Tag Type: ", str + "");
        } catch (IOException e) {
            throw new IllegalArgumentException(getTag());
        }

        VideoCollection videoCollection = null;

        final List<VideoItem> videoItems;

        // A failure getting the data service or the collection is only logged and leaves
        // videoCollection null, which leads to a null list below.
        try {
            dataService = DataService.getInstance(v.getContext());
            videoCollection = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection();
        } catch (Exception e) {
            Log.e(TAG, "Videos not found");
        }

        // A missing collection and an empty one are treated alike: the adapter receives null in
        // both cases.
        if (videoCollection != null && videoCollection.getVideos().size() > 0) {
            videoItems = videoCollection.getVideos();
        } else {
            videoItems = null;
        }

        // Runs over the whole inflated tree before the grid is wired up, so every non-EditText
        // view hides the keyboard on touch.
        setupHideSoftKeyboard(v);
        gallery = (GridView) v.findViewById(R.id.review_video_view);
        adapter = new ReviewVideosGridViewAdapter(getActivity(), R.layout.review_video_image_view_item, videoItems, false);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(
                    AdapterView<?> parent,
                    View v,
                    int position,
                    long id) {
                performOnItemCliked(v, position);
            }
        });

        TextView title = (TextView) v.findViewById(R.id.review_title);
        if (ConfigLookup.videoMandatory(getActivity())) {
            // With videos mandatory the title keeps only the text before the first "("; e.g.
            // "Videos (optional)" becomes "Videos ", and a title without "(" is kept whole.
            title.setText(tag.getTitle().split("\\(")[0]);
        } else {
            title.setText(tag.getTitle());
        }

        //Set the color for the icon
        ImageView icon = (ImageView) v.findViewById(R.id.review_icon);
        icon.setColorFilter(ContextCompat.getColor(v.getContext(), R.color.additional_photo));
        adapter.resetTakeVideoItem();

        return v;
    }

    /**
     * The popup starts from the full menu and items are removed per case: the add button keeps
     * only take, a view-only video keeps only view, and any other video keeps delete and view.
     * Both videoItem and selectedVideoItem are looked up by the same position.
     */
    private void performOnItemCliked(View v, int position) {
        final View view = v;

        final VideoItem videoItem = (VideoItem) adapter.getItem(position);
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.menu_damage_video_popup, popup.getMenu());
        selectedVideoItem = adapter.getVideoItemList().get(position);
        if (selectedVideoItem.getType() == VIDEO_TYPE.ADD_VIDEO_BUTTON) {
            configureAddMenuItems(popup);
        } else if (isViewOnlyMode(videoItem)) {
            configureViewOnlyItems(popup);
        } else {
            configureRetakeableAndDeleteableItems(popup);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_item_take_damage_video) {
                    // Starts a fresh capture; the tapped view is only used for logging in
                    // takeVideo.
                    takeVideo(view);
                    return true;
                } else if (itemId == R.id.menu_item_delete_damage_video) {
                    // Reads the field at click time, so it deletes the item of the most recent
                    // tap.
                    deleteVideoWithConfirmation(selectedVideoItem);
                    return true;
                } else if (itemId == R.id.menu_item_view_damage_video) {
                    // Previews the tapped video: the grid lists the stored collection in its order.
                    previewVideo(position, isViewOnlyMode(videoItem));
                    return true;
                } else {
                    return false;
                }
            }
        });

        popup.show();
    }


    private boolean isViewOnlyMode(VideoItem videoItem) {
        // Mandatory-video configuration makes every stored video view-only, independent of upload
        // state.
        return isRetakeModeAndAlreadyUploaded(videoItem) || ConfigLookup.videoMandatory(getContext());
    }

    private boolean isRetakeModeAndAlreadyUploaded(VideoItem videoItem) {
        // True only when the host reports retake mode and the upload is newer than the last edit;
        // e.g. lastUploaded 200 and lastModified 150 give true, while equal values give false.
        return getActivity() instanceof IsRetaking && ((IsRetaking) getActivity()).retakeMode() && videoItem.getLastUploaded() > videoItem.getLastModified();
    }

    /**
     * The video and the preview flag are passed as extras; a null item yields an intent without a
     * video, and the flag is added only when previewMode is true.
     */
    private void previewVideo(int currentPosition, boolean previewMode) {
        VideoItem item = getVideoItemAtPosition(currentPosition);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (item != null)
            bundle.putSerializable(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY, item);
        if (previewMode)
            bundle.putSerializable(VideoCaptureLandscapeActivity.INTENT_PREVIEW_MODE, true);

        intent.putExtras(bundle);

        intent.setClass(getActivity(), VideoCaptureActivity.class);
        // Uses the capture request code, so onActivityResult treats a returning preview like a
        // capture.
        startActivityForResult(intent, ReviewPhotosActivity.START_VIDEO_CAPTURE_INTENT_CODE);
    }

    /**
     * Re-reads the collection from the handler instead of the adapter's list; a position that is
     * negative or not below the list size returns null, as does an empty or missing collection.
     */
    private VideoItem getVideoItemAtPosition(int currentPosition) {
        VideoCollection videoCollection = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection();

        if (videoCollection == null)
            return null;

        if (videoCollection.getVideos() == null || videoCollection.getVideos().size() == 0 )
            return null;

        List<VideoItem> videoItemList = videoCollection.getVideos();

        for (int i=0; i < videoItemList.size(); i++){
            if (i==currentPosition) {
                return videoItemList.get(i);
            }
        }
        return null;
    }

    /**
     * Recursively attaches a touch listener to every view except EditText fields, so touching
     * anywhere else hides the keyboard and clears VerticalScrollView.on.
     */
    public void setupHideSoftKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    VerticalScrollView.on = false;
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideSoftKeyboard(innerView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only capture and preview results are handled; other request codes fall through to the
        // orientation reset.
        if (ReviewPhotosActivity.START_VIDEO_CAPTURE_INTENT_CODE == requestCode) {
            // Without a result intent nothing is refreshed, and this early return also skips the
            // portrait reset at the end.
            if (data == null) {
                Log.i(TAG, "No video received!");
                return;
            }
            // On RESULT_MIC_PERMISSION_DENIED the dialog offers to open the app's settings about
            // the microphone permission; the extras are still read afterwards.
            if (resultCode == VideoCaptureLandscapeActivity.RESULT_MIC_PERMISSION_DENIED) {
                try {
                    showGoToSettingsDialog();
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            }
            //get the captured VideoItem from the returned intent
            Bundle bundle = data.getExtras();
            VideoItem capturedVideoItem = (VideoItem) bundle.getSerializable(VideoCaptureLandscapeActivity.RESULT_CAPTURED_VIDEO_ITEM);

            // The grid is reloaded only when a captured item came back in the extras.
            if (capturedVideoItem != null) {
                refreshGridview();
                adapter.resetTakeVideoItem();
            }
        }

        // Forces portrait after every result except the null-data return above, since the capture
        // screen is landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Replaces the adapter's list with the collection's current list; when a pending upload exists
     * the host activity is cast to iVideoPendingUpload, so it must implement that interface.
     */
    private void refreshGridview() {
        VideoCollection videoCollection = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection();

        if (videoCollection != null) {
            adapter.setVideoItemList(videoCollection.getVideos());
            adapter.notifyDataSetChanged();

            //let the activity know that a video is still waiting for upload
            if (Utility.isAnyPendingVideoUpload(dataService)) {
                ((iVideoPendingUpload) getActivity()).onVideoFoundPendingUpload();
            }
        }
    }

    private void configureAddMenuItems(PopupMenu popup) {
        // The add-button cell only offers taking a new video.
        popup.getMenu().removeItem(R.id.menu_item_delete_damage_video);
        popup.getMenu().removeItem(R.id.menu_item_view_damage_video);
    }

    private void configureViewOnlyItems(PopupMenu popup) {
        popup.getMenu().removeItem(R.id.menu_item_delete_damage_video);
        popup.getMenu().removeItem(R.id.menu_item_take_damage_video);
    }

    private void configureRetakeableAndDeleteableItems(PopupMenu popup) {
        popup.getMenu().removeItem(R.id.menu_item_take_damage_video);
    }

    private void takeVideo(View v) {
        Log.d(TAG, "takeVideo() called with: " + "view = [" + v + "]");
        Intent intent = new Intent(getActivity(), VideoCaptureActivity.class);
        startActivityForResult(intent, ReviewPhotosActivity.START_VIDEO_CAPTURE_INTENT_CODE);
    }

    private void deleteVideoWithConfirmation(final VideoItem videoItem) {
        // The confirmation dialog is built and shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; the negative button just closes the
                        // dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (deleteVideo(videoItem)) {
                                    Log.i(TAG, "Video successfully deleted");
                                }
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The 3D capture configuration only changes the dialog message; both buttons
                // behave the same.
                if (ConfigLookup.capture3d(getActivity())) {
                    builder.setMessage(getString(R.string.delete_video_dialog_message_3d))
                            .setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.text_no), dialogClickListener)
                            .show();
                } else {
                    builder.setMessage(getString(R.string.delete_video_dialog_message))
                            .setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.text_no), dialogClickListener)
                            .show();
                }
            }
        });
    }

    /**
     * Returns true whether or not the handler deleted the item; the selection is cleared only on a
     * reported deletion, and the grid is refreshed either way.
     */
    public boolean deleteVideo(VideoItem videoItemToDelete) {
        if (SDKConfigurator.getVideoCollectionHandler().deleteVideoFromCollection(videoItemToDelete)) {
            selectedVideoItem = null;
        }

        refreshGridview();
        return true;
    }

    @Override
    public void onImplicitlyAddingVideo(View v, int position) {
        selectedVideoItem = adapter.getVideoItemList().get(position);
        if (selectedVideoItem.getType() == VIDEO_TYPE.ADD_VIDEO_BUTTON) {
            takeVideo(v);
        }
    }

    /**
     * Does nothing without an activity or a focused view, and any error from the input method
     * manager is logged, not thrown.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            try {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                Log.e(TAG, "hideSoftKeyboard: ", e);
            }
        }
    }

    /**
     * The positive button opens the system's app details settings for this package so the user can
     * grant the microphone permission.
     */
    private void showGoToSettingsDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name selects which app's details
                        // page opens.
                        i.setData(Uri.fromParts(
                                "package",
                                getActivity().getPackageName(),
                                null));
                        startActivity(i);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_desc_mic_permission_denied))
                .setTitle(getString(R.string.dialog_title_mic_permission_denied))
                .setPositiveButton(getString(R.string.dialog_button_settings), dialogClickListener)
                .setNegativeButton(getString(R.string.dialog_button_no_thanks), dialogClickListener)
                .show();
    }
}

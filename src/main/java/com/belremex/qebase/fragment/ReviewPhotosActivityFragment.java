/*
 * Shows one of two disjoint slices of the claim's stored image collection in a grid, chosen by the
 * fragment's JSON tag: the images typed ADDITIONAL, or all the others. onCreateView parses the
 * tag, sets the mode flags and creates an empty adapter. onStart then rebuilds the grid from the
 * data service every time the fragment starts, so changes made in the capture screen appear on
 * return. Clicks go through onPhotoClicked, either to the camera after the permission call or to a
 * delete dialog, and a delete rewrites the stored collection and rebuilds the grid.
 */
package com.belremex.qebase.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.CustomerPhotoCaptureActivity;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Grid of the claim's photos on the review screen: the photos of the set (tag type "REQUIRED"),
 * each of which can be retaken, or the additional photos (tag type "ADDITIONAL"), which can be
 * deleted and to which a last cell adds one. The grid tells the host about photos waiting for
 * their upload (iPhotoPendingUpload) and deleted additional photos (iDeleteAdditionalImage).
 */
public class ReviewPhotosActivityFragment extends Fragment {

    /**
     * Request codes for the capture activity and for the camera permission request.
     */
    private static final int REQUEST_CAPTURE = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;

    private ReviewPhotosGridViewAdapter adapter;
    private DataService dataService;
    /**
     * additional selects the ADDITIONAL slice instead of the set photos; retakeMode comes from the
     * host activity and removes both the add cell and deletion.
     */
    private boolean additional;
    private boolean retakeMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_photos, container, false);
        ReviewPhotoTag tag;
        try {
            // Unknown JSON keys in the tag are ignored, so the tag may carry more than title and
            // type; an IOException while reading becomes an IllegalArgumentException whose message
            // is the tag text.
            tag = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(getTag(), ReviewPhotoTag.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(getTag());
        }
        // type is held as an untyped Object, so only a JSON string equal to "ADDITIONAL" selects
        // the additional grid; any other value, a number or a missing type shows the set photos.
        additional = IMAGE_TYPE.ADDITIONAL.name().equals(tag.getType());
        // Retake mode holds only when the host implements IsRetaking and answers true; any other
        // host counts as not retaking.
        retakeMode = getActivity() instanceof ReviewVideosActivityFragment.IsRetaking
                && ((ReviewVideosActivityFragment.IsRetaking) getActivity()).retakeMode();
        ((TextView) view.findViewById(R.id.review_title)).setText(tag.getTitle());
        dataService = DataService.getInstance(getContext());
        // The adapter starts with an empty list; loadPhotos fills adapter.data, and the click
        // listener indexes that same list by position.
        adapter = new ReviewPhotosGridViewAdapter(dataService, getContext(), R.layout.review_photo_image_view_item,
                new ArrayList<ImageItem>(), retakeMode);
        GridView grid = view.findViewById(R.id.review_photo_view);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight into adapter.data, so the add cell that loadPhotos
                // appends last arrives here too, with a null id.
                onPhotoClicked(adapter.data.get(position));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start keeps the grid in step with the stored collection after
        // returning from capture.
        loadPhotos();
    }

    @Override
    public void onDestroy() {
        ReviewPhotosGridElementManager.unregister(adapter);
        super.onDestroy();
    }

    private void loadPhotos() {
        // Clearing first makes each call a full rebuild; without it, every onStart would append
        // the same photos again.
        adapter.data.clear();
        boolean pending = false;
        if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            for (ImageMetadata image : dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY).getImages()) {
                // An image is kept only when its ADDITIONAL type matches this grid's mode, so the
                // two grids split the collection with no overlap; an ADDITIONAL image is skipped
                // when additional is false, and any other type is skipped when it is true.
                if ((image.getType() == IMAGE_TYPE.ADDITIONAL) != additional) {
                    continue;
                }
                ImageThumbnail thumbnail = dataService.getImageThumbnail(image.getId());
                ImageItem item = new ImageItem();
                // The cell bitmap is decoded from the stored thumbnail's whole byte array, from
                // offset 0 to its full length.
                item.setImage(BitmapFactory.decodeByteArray(thumbnail.getThumbnail(), 0, thumbnail.getThumbnail().length));
                item.setTitle(image.getDescription());
                item.setSubtitle(image.getAngle());
                item.setId(image.getId());
                item.setOrder(image.getOrder());
                item.setLastUploaded(image.getLastUploaded());
                item.setLastModified(image.getLastModified());
                item.setType(image.getType());
                adapter.data.add(item);
                // A single image not yet uploaded marks the load as pending; within one load the
                // flag is only ever set, never cleared.
                pending |= !image.isUploaded();
            }
        }
        // Items are sorted by stored order ascending before the add cell is appended, so that cell
        // always comes last; for example, orders 3, 1, 2 display as 1, 2, 3.
        Collections.sort(adapter.data, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
        // The add cell carries only a title and no id, and that null id is how onPhotoClicked
        // recognises it; it is left out of the set grid and out of retake mode.
        if (additional && !retakeMode) {
            ImageItem addPhoto = new ImageItem();
            addPhoto.setTitle(getString(R.string.add_additional_photo));
            adapter.data.add(addPhoto);
        }
        adapter.notifyDataSetChanged();
        // The host is told only when something is pending, and only ever with true; nothing is
        // sent when every photo is uploaded.
        if (pending && getActivity() instanceof iPhotoPendingUpload) {
            ((iPhotoPendingUpload) getActivity()).onPhotoFoundPendingUpload(true);
        }
    }

    private void onPhotoClicked(final ImageItem item) {
        // A null id marks the add cell, which opens capture flagged as a new additional photo.
        if (item.getId() == null) {
            capture(new Intent(getActivity(), CustomerPhotoCaptureActivity.class)
                    .putExtra(CustomerPhotoCaptureActivity.INTENT_ADDITIONAL_PHOTO, true));
        } else if (additional && !retakeMode) {
            // Outside retake mode, an additional photo is deleted only after a yes/no dialog that
            // names its title; "no" just closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.delete_additional_photo_message, item.getTitle()))
                    .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePhoto(item);
                        }
                    })
                    .setNegativeButton(R.string.text_no, null)
                    .show();
        } else if (!additional) {
            // A set photo is retaken by passing its order, not its id, as the retake item id. An
            // additional photo clicked in retake mode matches none of the branches and does
            // nothing.
            capture(new Intent(getActivity(), CustomerPhotoCaptureActivity.class)
                    .putExtra(CustomerPhotoCaptureActivity.INTENT_RETAKE_ITEM_ID, item.getOrder()));
        }
    }

    /**
     * Asks the host for the camera first; a denial is the host's to handle.
     */
    private void capture(Intent intent) {
        // The capture activity starts only when requestPermissions returns true; when it returns
        // false, nothing is started here.
        if (new PermissionsHelper(getActivity()).requestPermissions(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA)) {
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    private void deletePhoto(ImageItem item) {
        ImageCollection collection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
        // Every image whose id equals the item's id is removed, so duplicate ids all go; the
        // trimmed collection is then saved back as a whole.
        for (Iterator<ImageMetadata> it = collection.getImages().iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(item.getId())) {
                it.remove();
            }
        }
        dataService.saveImageCollection(collection);
        // The grid is rebuilt from the saved collection, and then the host is told, with true,
        // that an additional image was deleted.
        loadPhotos();
        if (getActivity() instanceof iDeleteAdditionalImage) {
            ((iDeleteAdditionalImage) getActivity()).onDeletedAdditionalImage(true);
        }
    }
}

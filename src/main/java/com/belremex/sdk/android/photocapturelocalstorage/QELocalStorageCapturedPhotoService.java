/*
 * The upload methods first collect pending items, then send them one at a time. Each request's
 * success callback reports progress and starts the next request, so only one request is in flight
 * per run. A failure reports the remaining count and ends the chain, leaving later items unsent.
 * Photo state is written back through the DataService, and video state through the
 * SDKConfigurator's video collection handler.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.content.Context;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoCollectionHandler;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Uploads the photos of an image collection kept by the DataService, and the videos of the
 * current video collection, to the claims server of the shared environment. Each photo sent is
 * marked uploaded with the time of its submission. Once photos are sent, the cached estimate is
 * dropped, since the estimate will be made again from them.
 */
public class QELocalStorageCapturedPhotoService extends CCCAPIAuthClientService implements CapturedPhotoService {

    /**
     * Tag passed to the logger when message() logs an upload error.
     */
    private static final String TAG = "QELocalStorageCapturedPhotoService";

    private final DataService dataService;
    /**
     * May be null, in which case no cached estimate is deleted after a photo run.
     */
    private final String estimateKey;
    private final String imageCollectionKey;

    /**
     * Private: instances come only from getInstance. The REST base is bound to the shared
     * environment from ENVFactory.
     */
    private QELocalStorageCapturedPhotoService(Context context, String estimateKey, String imageCollectionKey) {
        super(ENVFactory.getInstance(context).getSHARED_ENV());
        this.dataService = DataService.getInstance(context);
        this.estimateKey = estimateKey;
        this.imageCollectionKey = imageCollectionKey;
    }

    /**
     * Builds a new service on every call with no caching, so each caller can pass its own keys.
     */
    public static CapturedPhotoService getInstance(Context context, String estimateKey, String imageCollectionKey) {
        return new QELocalStorageCapturedPhotoService(context, estimateKey, imageCollectionKey);
    }

    @Override
    public void upload(String vin, OnUploadCallback callback) {
        // Only photos not yet uploaded are sent. A missing collection or image list leaves this
        // list empty.
        List<ImageMetadata> pending = new ArrayList<>();
        ImageCollection collection = dataService.getImageCollection(imageCollectionKey);
        if (collection != null && collection.getImages() != null) {
            for (ImageMetadata image : collection.getImages()) {
                if (!image.isUploaded()) {
                    pending.add(image);
                }
            }
        }
        // Sorts ascending by order so photos go in that sequence. Integer.compare avoids the
        // overflow that subtracting two orders could hit.
        Collections.sort(pending, new Comparator<ImageMetadata>() {
            @Override
            public int compare(ImageMetadata a, ImageMetadata b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
        // With nothing to send, success is reported once with a null info and 0 left, and the
        // cached estimate is kept.
        if (pending.isEmpty()) {
            callback.onSuccess(null, 0);
            return;
        }
        // One timestamp taken here is shared by every photo in this run.
        uploadPhoto(vin, pending, 0, System.currentTimeMillis(), callback);
    }

    private void uploadPhoto(final String vin, final List<ImageMetadata> pending, final int index,
                             final long submissionTime, final OnUploadCallback callback) {
        // Reached only after the last photo succeeded, since a failure never recurses. Only then
        // is the cached estimate deleted, and no extra callback follows.
        if (index == pending.size()) {
            if (!pending.isEmpty() && estimateKey != null) {
                dataService.getPersistenceService().delete(estimateKey);
            }
            return;
        }
        final ImageMetadata image = pending.get(index);
        // Counts the photos after this one: with 3 pending, index 0 gives 2 and the last photo
        // gives 0.
        final int left = pending.size() - index - 1;
        // The info handed to the callback carries the name and order, and gets its upload time
        // only on success.
        final CapturedPhotoInfo info = new CapturedPhotoInfo();
        info.setName(image.getDescription());
        info.setOrder(image.getOrder());

        RequestParams params = new RequestParams();
        params.put("vin", vin);
        params.put("id", image.getId());
        params.put("description", image.getDescription());
        params.put("angle", image.getAngle());
        params.put("order", image.getOrder());
        params.put("type", String.valueOf(image.getType()));
        // The full image is read from storage by photo id and sent as a JPEG part named after the
        // id.
        params.put("image", new ByteArrayInputStream(dataService.getImageData(image.getId()).getFullImage()),
                image.getId() + ".jpg", "image/jpeg");
        // Set before every post, including posts started later from a callback.
        withAuthHeader();
        executeMultipartPost(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_upload_photo), params,
                new UploadCallback() {
                    @Override
                    public void onSuccess(GenericCCCApiResponse result) {
                        // The stored collection is marked before the callback fires, so a caller
                        // reading it already sees the photo as uploaded. The next photo then
                        // starts.
                        markPhotoUploaded(image.getId(), submissionTime);
                        info.setLastUploaded(submissionTime);
                        callback.onSuccess(info, left);
                        uploadPhoto(vin, pending, index + 1, submissionTime, callback);
                    }

                    @Override
                    public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                        // left + 1 counts the failed photo too. The chain stops here, so later
                        // photos stay pending and the estimate is kept.
                        callback.onFailure(info, message(result, statusCode, t), left + 1);
                    }
                }, null);
    }

    /**
     * Synchronized on this instance. It reloads the stored collection, sets the time on the photo
     * with this id, appends the time to that photo's history and saves the collection back.
     */
    private synchronized void markPhotoUploaded(String id, long time) {
        ImageCollection collection = dataService.getImageCollection(imageCollectionKey);
        for (ImageMetadata image : collection.getImages()) {
            if (image.getId().equals(id)) {
                image.setLastUploaded(time);
                // A photo with no history gets a new list, so its first upload records a single
                // entry.
                if (image.getUploadTimeStamps() == null) {
                    image.setUploadTimeStamps(new ArrayList<Long>());
                }
                image.getUploadTimeStamps().add(time);
            }
        }
        dataService.saveImageCollection(collection);
    }

    @Override
    public void uploadVideos(Long lastUploadTimeStamp, OnUploadProgressCallback callback) {
        // Videos come from whichever handler SDKConfigurator holds. By default that is
        // DataService's handler for the current claim's collection.
        VideoCollectionHandler handler = SDKConfigurator.getVideoCollectionHandler();
        List<VideoItem> pending = new ArrayList<>();
        for (VideoItem video : handler.retrieveVideoCollection().getVideos()) {
            // Skips the add-button item and any video not changed since its last upload. For
            // example, lastUploaded 100 with lastModified 200 is sent, but equal times are not.
            if (video.getType() != VIDEO_TYPE.ADD_VIDEO_BUTTON && video.getLastUploaded() < video.getLastModified()) {
                pending.add(video);
            }
        }
        if (pending.isEmpty()) {
            callback.onSuccess(null, 0);
            return;
        }
        // A given timestamp is used for every video in the run, and null means the current time.
        long time = lastUploadTimeStamp != null ? lastUploadTimeStamp : System.currentTimeMillis();
        uploadVideo(handler, pending, 0, time, callback);
    }

    private void uploadVideo(final VideoCollectionHandler handler, final List<VideoItem> pending, final int index,
                             final long time, final OnUploadProgressCallback callback) {
        if (index == pending.size()) {
            return;
        }
        final VideoItem video = pending.get(index);
        final int left = pending.size() - index - 1;
        RequestParams params = new RequestParams();
        params.put("id", video.getId());
        params.put("title", video.getTitle());
        params.put("type", String.valueOf(video.getType()));
        // Building the file part can throw. That is reported as a failure that counts this video,
        // and the chain stops.
        try {
            params.put("video", new File(video.getVideoPath()), "video/mp4");
        } catch (Exception e) {
            callback.onFailure(video, e.toString(), left + 1);
            return;
        }
        withAuthHeader();
        executeMultipartPost(env.getURL(R.string.deployed_app_context_mcep, R.string.uri_upload_video), params,
                new UploadCallback() {
                    @Override
                    public void onSuccess(GenericCCCApiResponse result) {
                        // Sets the upload time and saves the item back through the handler.
                        // DataService's handler replaces the entry with the same id.
                        video.setLastUploaded(time);
                        handler.addVideoToCollection(video);
                        callback.onSuccess(video, left);
                        uploadVideo(handler, pending, index + 1, time, callback);
                    }

                    @Override
                    public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                        callback.onFailure(video, message(result, statusCode, t), left + 1);
                    }
                }, new OnProgress() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Forwards the byte progress of the current video's post.
                        callback.onProgress(video, bytesWritten, totalSize);
                    }
                });
    }

    /**
     * Prefers the first error's detail from the response body. Otherwise it builds the text from
     * the status: 404 with no throwable gives "HTTP 404", and a throwable adds ": " and its
     * message. The result is logged as an error before it is returned.
     */
    private String message(RESTErrorResponse result, int statusCode, Throwable t) {
        String message = result != null && result.firstErrorIsNotNull() ? result.getFirstError().getDetail()
                : "HTTP " + statusCode + (t == null ? "" : ": " + t.getMessage());
        log.e(TAG, message);
        return message;
    }

    /**
     * Base for the upload callbacks that reads a success body as GenericCCCApiResponse. The
     * failure type and an empty onStart come from BaseCCCAPIRequestCallback.
     */
    private abstract static class UploadCallback extends BaseCCCAPIRequestCallback<GenericCCCApiResponse> {
        @Override
        public TypeReference<GenericCCCApiResponse> getSuccessTypeReference() {
            // TypeReference is abstract, so this empty anonymous subclass captures
            // GenericCCCApiResponse as its type argument for Jackson.
            return new TypeReference<GenericCCCApiResponse>() {
            };
        }
    }
}

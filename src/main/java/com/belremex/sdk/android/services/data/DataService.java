/*
 * Two PersistenceService stores live under "sdk-data" in the app's files directory. The "media"
 * store holds image bytes, thumbnails, video collections and call histories under string prefixes.
 * The "objects" store holds image collections and other objects under their raw keys. A delete in
 * the objects store cascades into the media store and the video files. getInstance ties the single
 * instance to the application context and installs its current-claim video handler.
 */
package com.belremex.sdk.android.services.data;

import android.content.Context;

import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoCollectionHandler;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The SDK's local storage: image collections with each photo's full image and thumbnail, video
 * collections, video-call histories, and the persistence service for any other object. Each kind
 * has its own key space, but image collections are kept in the persistence service under their own
 * key: the app deletes an expired claim's photos there.
 */
public class DataService {

    /**
     * The prefixes keep the kinds apart in the media store: photo id a1 is stored as imageData:a1
     * and imageThumbnail:a1.
     */
    private static final String IMAGE_DATA = "imageData:";
    private static final String IMAGE_THUMBNAIL = "imageThumbnail:";
    private static final String VIDEO_COLLECTION = "videoCollection:";
    private static final String VIDEO_CALL_HISTORY = "videoCallHistory:";

    /**
     * Replaced whenever getInstance sees a different application context.
     */
    private static DataService instance;

    private final Context context;
    private final PersistenceService store;
    private final PersistenceService persistenceService;

    private DataService(Context context) {
        this.context = context;
        // Both stores sit under one directory in the app's private files directory.
        File root = new File(context.getFilesDir(), "sdk-data");
        store = new PersistenceService(new File(root, "media"));
        persistenceService = new PersistenceService(new File(root, "objects")) {
            /**
             * Deleting an image collection also deletes its photos; deleting a video collection's
             * key also deletes that collection and its video files.
             */
            @Override
            public synchronized void delete(String key) {
                // Loaded as Object so the cascade can see which kind of value the key holds before
                // it is removed.
                Object value = find(key, Object.class);
                if (value instanceof ImageCollection && ((ImageCollection) value).getImages() != null) {
                    for (ImageMetadata image : ((ImageCollection) value).getImages()) {
                        store.delete(IMAGE_DATA + image.getId());
                        store.delete(IMAGE_THUMBNAIL + image.getId());
                    }
                }
                // Runs for every key, not only image collections. getVideoCollection returns an
                // empty collection when none is stored under the key, and then this loop does
                // nothing.
                for (VideoItem video : getVideoCollection(key).getVideos()) {
                    if (video.getVideoPath() != null) {
                        new File(video.getVideoPath()).delete();
                    }
                }
                // The media store's video collection under the same key goes first, then the
                // object itself.
                store.delete(VIDEO_COLLECTION + key);
                super.delete(key);
            }
        };
    }

    /**
     * The one instance of the application; it is also the video collection handler, unless the
     * app set another.
     */
    public static synchronized DataService getInstance(Context context) {
        // Compares by reference with the application context. A new instance is made on first use
        // or when that context changes.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataService(context.getApplicationContext());
            // Only a missing handler or one of this class's own is replaced, so a handler of
            // another type survives a new instance.
            if (SDKConfigurator.getVideoCollectionHandler() == null
                    || SDKConfigurator.getVideoCollectionHandler() instanceof CurrentVideoCollection) {
                // instance.new binds the inner handler to the new instance, so the handler uses
                // that instance's stores.
                SDKConfigurator.setVideoCollectionHandler(instance.new CurrentVideoCollection());
            }
        }
        return instance;
    }

    public PersistenceService getPersistenceService() {
        return persistenceService;
    }

    public boolean imageCollectionExists(String key) {
        // A null key counts as absent and never reaches the store.
        return key != null && persistenceService.exists(key);
    }

    public ImageCollection getImageCollection(String key) {
        return persistenceService.find(key, ImageCollection.class);
    }

    public void saveImageCollection(ImageCollection collection) {
        // Stored under the collection's own key, so that key must be set before saving.
        persistenceService.save(collection.getKey(), collection);
    }

    /**
     * Adds a photo to a collection (made when missing), or replaces the one with the same id.
     */
    public synchronized void saveImage(String collectionKey, ImageMetadata metadata, byte[] fullImage, byte[] thumbnail) {
        // The bytes go to the media store first, keyed by photo id, so saving an existing id
        // overwrites them.
        ImageData data = new ImageData();
        data.setId(metadata.getId());
        data.setFullImage(fullImage);
        store.save(IMAGE_DATA + metadata.getId(), data);
        ImageThumbnail small = new ImageThumbnail();
        small.setId(metadata.getId());
        small.setThumbnail(thumbnail);
        store.save(IMAGE_THUMBNAIL + metadata.getId(), small);

        // Loads the stored collection or starts a new one. setKey makes a new collection save
        // under collectionKey.
        ImageCollection collection = imageCollectionExists(collectionKey) ? getImageCollection(collectionKey) : new ImageCollection();
        collection.setKey(collectionKey);
        if (collection.getImages() == null) {
            collection.setImages(new ArrayList<ImageMetadata>());
        }
        // Drops every entry with the same id, duplicates included, so the new metadata replaces
        // the old rather than doubling. The new entry is then appended at the end.
        for (Iterator<ImageMetadata> it = collection.getImages().iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(metadata.getId())) {
                it.remove();
            }
        }
        collection.getImages().add(metadata);
        saveImageCollection(collection);
    }

    public ImageThumbnail getImageThumbnail(String id) {
        return store.find(IMAGE_THUMBNAIL + id, ImageThumbnail.class);
    }

    public ImageData getImageData(String id) {
        return store.find(IMAGE_DATA + id, ImageData.class);
    }

    /**
     * The collection saved under the key, or an empty one.
     */
    public VideoCollection getVideoCollection(String key) {
        // A missing collection is created empty under the requested key but not saved. Saving
        // happens only through saveVideoCollection.
        VideoCollection collection = store.find(VIDEO_COLLECTION + key, VideoCollection.class);
        if (collection == null) {
            collection = new VideoCollection();
            collection.setKey(key);
            collection.setVideos(new ArrayList<VideoItem>());
        }
        return collection;
    }

    public void saveVideoCollection(VideoCollection collection) {
        store.save(VIDEO_COLLECTION + collection.getKey(), collection);
    }

    public boolean videoCallHistoryExists(String key) {
        return store.exists(VIDEO_CALL_HISTORY + key);
    }

    public VideoCallHistory getVideoCallHistory(String key) {
        return store.find(VIDEO_CALL_HISTORY + key, VideoCallHistory.class);
    }

    public void saveVideoCallHistory(String key, VideoCallHistory history) {
        store.save(VIDEO_CALL_HISTORY + key, history);
    }

    /**
     * Works on the video collection of the current claim (RunTimeVariableProvider's key).
     */
    private class CurrentVideoCollection implements VideoCollectionHandler {
        @Override
        public VideoCollection retrieveVideoCollection() {
            // The key is read on each call, so the handler follows whichever claim is current.
            return getVideoCollection(RunTimeVariableProvider.getVideoCollectionKey());
        }

        @Override
        public void addVideoToCollection(VideoItem item) {
            // Removes any entry with the item's id, appends the item and saves, so a repeated add
            // replaces the entry rather than duplicating it.
            VideoCollection collection = retrieveVideoCollection();
            removeVideo(collection, item);
            collection.getVideos().add(item);
            saveVideoCollection(collection);
        }

        @Override
        public boolean deleteVideoFromCollection(VideoItem item) {
            VideoCollection collection = retrieveVideoCollection();
            // When no entry has the item's id, nothing is saved and the file is left alone.
            if (!removeVideo(collection, item)) {
                return false;
            }
            saveVideoCollection(collection);
            // The file is deleted only after the updated collection is saved.
            if (item.getVideoPath() != null) {
                new File(item.getVideoPath()).delete();
            }
            return true;
        }
    }

    /**
     * Removes every entry whose id equals the item's and reports whether any were removed.
     */
    private static boolean removeVideo(VideoCollection collection, VideoItem item) {
        boolean removed = false;
        for (Iterator<VideoItem> it = collection.getVideos().iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(item.getId())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}

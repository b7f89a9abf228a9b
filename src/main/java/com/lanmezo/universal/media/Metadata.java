/*
 * Describes one captured picture and is stored beside it as JSON through a shared Gson instance.
 * create fills it from the live call, the configuration and the picture settings. It stamps the
 * current wall-clock time and the call's active duration. Storage and extension are mapped from
 * the settings, falling back to LOCAL and PNG. Their getters apply the same defaults when a field
 * is null, as after reading JSON that lacks them.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.model.SavePicture;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;

public class Metadata {

    private static final Gson GSON = new Gson();

    public enum Storage {
        CLOUD,
        LOCAL;

        /**
         * Fallback used when the settings give an export mode other than CLOUD or LOCAL, and when
         * a stored record has no storage field.
         */
        static Storage DEFAULT = LOCAL;
    }

    public enum Extension {
        PNG,
        JPG;

        static Extension DEFAULT = PNG;
    }

    public enum Origin {
        UNKNOWN, CAMERA, PHOTO, VIDEO, PICTURE, URL;
    }

    /**
     * SerializedName fixes the JSON keys, so renaming these fields does not break .meta files
     * already written.
     */
    @SerializedName("usecaseId")
    final int usecaseId;
    @SerializedName("timestamp")
    final long timestamp;
    @SerializedName("timecode")
    final long timecode;
    @SerializedName("reference")
    final String reference;
    @SerializedName("caseReportId")
    final String caseReportId;
    @SerializedName("origin")
    final Origin origin;
    @SerializedName("lat")
    final double lat;
    @SerializedName("lng")
    final double lng;
    @SerializedName("storage")
    private final Storage storage;
    @SerializedName("extension")
    private final Extension extension;

    private Metadata(int usecaseId,
                     long timestamp,
                     long timecode,
                     String reference,
                     String caseReportId,
                     Origin origin,
                     double lat,
                     double lng,
                     Storage storage,
                     Extension extension) {
        this.usecaseId = usecaseId;
        this.timestamp = timestamp;
        this.timecode = timecode;
        this.reference = reference;
        this.caseReportId = caseReportId;
        this.origin = origin;
        this.lat = lat;
        this.lng = lng;
        this.storage = storage;
        this.extension = extension;
    }

    /**
     * Gson builds the object without calling the private constructor, so fields missing from the
     * JSON stay at zero or null.
     */
    static Metadata fromJson(String json) {
        return GSON.fromJson(json, Metadata.class);
    }

    String toJson() {
        return GSON.toJson(this);
    }

    /**
     * The timestamp is taken when this runs and later becomes the base file name for the image and
     * .meta files. The timecode is the call's active duration at that moment, and the reference
     * comes from the configuration.
     */
    @Nullable
    public static Metadata create(@NonNull Call call,
                                  @NonNull Configuration configuration,
                                  @NonNull String caseReportId,
                                  @NonNull Metadata.Origin origin,
                                  @NonNull Reference.Usecase Usecase,
                                  @NonNull SavePicture cfgSavePicture,
                                  double lat,
                                  double lng) {
        return new Metadata(
                Usecase.id,
                System.currentTimeMillis(),
                call.activeDuration(),
                configuration.lanmezo(),
                caseReportId,
                origin,
                lat,
                lng,
                parseStorage(cfgSavePicture),
                parseExtension(cfgSavePicture));
    }

    @NonNull
    private static Metadata.Storage parseStorage(@NonNull SavePicture cfgSavePicture) {
        // Maps the settings' export mode onto Storage; any other value falls back to
        // Storage.DEFAULT.
        switch (cfgSavePicture.export) {
            case CLOUD:
                return Metadata.Storage.CLOUD;
            case LOCAL:
                return Metadata.Storage.LOCAL;
            default:
                return Metadata.Storage.DEFAULT;
        }
    }

    @NonNull
    private static Metadata.Extension parseExtension(@NonNull SavePicture cfgSavePicture) {
        // Same mapping for the image format, with PNG as the fallback.
        switch (cfgSavePicture.extension) {
            case PNG:
                return Metadata.Extension.PNG;
            case JPG:
                return Metadata.Extension.JPG;
            default:
                return Metadata.Extension.DEFAULT;
        }
    }

    public int usecaseId() {
        return usecaseId;
    }

    public long timestamp() {
        return timestamp;
    }

    public long timecode() {
        return timecode;
    }

    public String reference() {
        return reference;
    }

    public String caseReportId() {
        return caseReportId;
    }

    public Origin origin() {
        return origin;
    }

    public double latitude() {
        return lat;
    }

    public double longitude() {
        return lng;
    }

    @NonNull
    public Storage storage() {
        // Null occurs when the JSON held no storage value; returning DEFAULT keeps MediaStorage's
        // folder choice defined.
        return storage == null ? Storage.DEFAULT : storage;
    }

    @NonNull
    public Extension extension() {
        return extension == null ? Extension.DEFAULT : extension;
    }
}

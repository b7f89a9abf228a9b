/*
 * Holds how pictures taken during a call are saved, as two enum values that are parsed leniently
 * from text and passed between components as a Parcelable. Parsing never fails, because any
 * unrecognized text falls back to a default value. The parcel form is only the two ordinals,
 * written and read in the same order, so the order of the enum constants is part of that format.
 */
package com.lanmezo.universal.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Where and how pictures taken during a call are saved (reference keys save_media and
 * picture_type).
 */
public class SavePicture implements Parcelable {

    public enum Export {
        NONE, LOCAL, CLOUD;

        /**
         * Never null: an unknown or missing value reads as NONE.
         */
        @NonNull
        public static Export parse(@Nullable String value) {
            // The match against each constant name ignores case, so "local" and "Local" both give
            // LOCAL; equalsIgnoreCase returns false for a null argument, so null reaches the
            // fallback.
            for (Export export : values()) {
                if (export.name().equalsIgnoreCase(value)) {
                    return export;
                }
            }
            return NONE;
        }
    }

    public enum Extension {
        JPG, PNG;

        /**
         * An unknown or missing value reads as JPG.
         */
        @NonNull
        public static Extension parse(@Nullable String value) {
            // Only a case-insensitive "png" gives PNG; "jpeg", "gif" and null all give JPG.
            return PNG.name().equalsIgnoreCase(value) ? PNG : JPG;
        }
    }

    @NonNull public final Export export;
    @NonNull public final Extension extension;

    public SavePicture(@NonNull Export export, @NonNull Extension extension) {
        this.export = export;
        this.extension = extension;
    }

    protected SavePicture(Parcel in) {
        // Reads in the order writeToParcel wrote: the export ordinal first, then the extension
        // ordinal. Reordering or inserting constants changes which value an existing parcel
        // decodes to.
        export = Export.values()[in.readInt()];
        extension = Extension.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(export.ordinal());
        dest.writeInt(extension.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SavePicture{export=" + export + ", extension=" + extension + '}';
    }

    public static final Creator<SavePicture> CREATOR = new Creator<SavePicture>() {
        @Override
        public SavePicture createFromParcel(Parcel in) {
            return new SavePicture(in);
        }

        @Override
        public SavePicture[] newArray(int size) {
            return new SavePicture[size];
        }
    };
}

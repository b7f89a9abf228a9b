/*
 * Carries a conference's cloud recording options through Android parcels: four flags fixed at
 * construction, plus started and id, which stay mutable. writeToParcel and the Parcel constructor
 * must keep the same order of four option bytes, the started byte, then the id string, since the
 * reader reads by position.
 */
package com.lanmezo.universal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud recording settings of a conference usecase; started and id are set once the platform
 * created the recording.
 */
public class Recording implements Parcelable {

    public final boolean autostart;
    public final boolean audioOnly;
    public final boolean slideHost;
    public final boolean slideGuest;
    /**
     * started defaults to false and id to null until assigned.
     */
    public boolean started;
    public String id;

    public Recording(boolean autostart, boolean audioOnly, boolean slideHost, boolean slideGuest) {
        this.autostart = autostart;
        this.audioOnly = audioOnly;
        this.slideHost = slideHost;
        this.slideGuest = slideGuest;
    }

    protected Recording(Parcel in) {
        // Each boolean travels as one byte, written 1 or 0 and read back with any nonzero value as
        // true.
        autostart = in.readByte() != 0;
        audioOnly = in.readByte() != 0;
        slideHost = in.readByte() != 0;
        slideGuest = in.readByte() != 0;
        started = in.readByte() != 0;
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(autostart ? (byte) 1 : (byte) 0);
        dest.writeByte(audioOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(slideHost ? (byte) 1 : (byte) 0);
        dest.writeByte(slideGuest ? (byte) 1 : (byte) 0);
        dest.writeByte(started ? (byte) 1 : (byte) 0);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // slideHost and slideGuest are left out of this text.
        return "Recording{autostart=" + autostart + ", audioOnly=" + audioOnly + ", started=" + started + ", id=" + id + '}';
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field to rebuild instances and
     * arrays.
     */
    public static final Creator<Recording> CREATOR = new Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel in) {
            return new Recording(in);
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };
}

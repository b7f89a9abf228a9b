/*
 * Immutable holder of a proposition's title, accept label and signature flag, made Parcelable so
 * it can be passed in a Bundle. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel is read back by position.
 */
package com.lanmezo.universal.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The commercial proposition a usecase offers during a call (reference "usecasePropositions").
 */
public class PropositionTemplate implements Parcelable {

    public final String title;
    public final String acceptLabel;
    public final boolean signature;

    public PropositionTemplate(String title, String acceptLabel, boolean signature) {
        this.title = title;
        this.acceptLabel = acceptLabel;
        this.signature = signature;
    }

    protected PropositionTemplate(Parcel in) {
        title = in.readString();
        acceptLabel = in.readString();
        // The boolean travels as one byte, written as 1 or 0. Any non-zero byte reads back as
        // true.
        signature = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(acceptLabel);
        dest.writeByte(signature ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<PropositionTemplate> CREATOR = new Creator<PropositionTemplate>() {
        @Override
        public PropositionTemplate createFromParcel(Parcel in) {
            return new PropositionTemplate(in);
        }

        @Override
        public PropositionTemplate[] newArray(int size) {
            return new PropositionTemplate[size];
        }
    };
}

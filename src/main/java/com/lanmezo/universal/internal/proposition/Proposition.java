package com.lanmezo.universal.internal.proposition;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lanmezo.universal.internal.model.PropositionTemplate;

/**
 * A proposition made to the guest during a call, from the usecase's template; it waits in the
 * call's extras until the guest answers.
 */
public class Proposition implements Parcelable {

    @NonNull
    public final PropositionTemplate template;

    public Proposition(@NonNull PropositionTemplate template) {
        this.template = template;
    }

    protected Proposition(Parcel in) {
        // The template's own class loader is passed because readParcelable with the default loader
        // cannot find app classes.
        template = in.readParcelable(PropositionTemplate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: one parcelable and nothing else.
        dest.writeParcelable(template, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Proposition> CREATOR = new Creator<Proposition>() {
        @Override
        public Proposition createFromParcel(Parcel in) {
            return new Proposition(in);
        }

        @Override
        public Proposition[] newArray(int size) {
            return new Proposition[size];
        }
    };
}

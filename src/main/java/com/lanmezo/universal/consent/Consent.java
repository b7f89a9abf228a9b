/*
 * Holds the text of a consent prompt and tracks whether the user has accepted or refused it.
 * Instances come from Builder, which collects an id and the optional strings, or from a Parcel.
 * Each starts PENDING unless the parcel restored another status. accept and refuse change the
 * status and post a ConsentResultEvent carrying this same object on the Rtcc event bus, so
 * listeners read the outcome from it.
 */
package com.lanmezo.universal.consent;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.Rtcc;

public final class Consent implements Parcelable {
    public enum Status {
        PENDING, ACCEPTED, REFUSED
    }

    private final int id;

    @Nullable
    private final String title;

    @Nullable
    private final String message;

    @Nullable
    private final String termsLabel;

    @Nullable
    private final String termsUrl;

    @Nullable
    private final String positiveButton;

    @Nullable
    private final String negativeButton;

    /**
     * Only mutable field. accept and refuse change it under the instance lock, while status() and
     * the is* readers read it without locking.
     */
    @NonNull
    private Status status = Status.PENDING;

    private Consent(int id, @Nullable String title, @Nullable String message,
                    @Nullable String termsLabel, @Nullable String termsUrl,
                    @Nullable String positiveButton, @Nullable String negativeButton) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.termsLabel = termsLabel;
        this.termsUrl = termsUrl;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: id, title, message,
     * positiveButton, negativeButton, termsLabel, termsUrl, then the status ordinal. This differs
     * from the main constructor's argument order, so both parcel methods must change together.
     */
    protected Consent(Parcel in) {
        id = in.readInt();
        title = in.readString();
        message = in.readString();
        positiveButton = in.readString();
        negativeButton = in.readString();
        termsLabel = in.readString();
        termsUrl = in.readString();
        final int ordinal = in.readInt();
        // An ordinal of -1 maps to PENDING; any other value indexes Status.values(), so reordering
        // the enum constants would change the meaning of parcelled values.
        status = ordinal == -1 ? Status.PENDING : Status.values()[ordinal];
    }

    public int id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String message() {
        return message;
    }

    public String termsLabel() {
        return termsLabel;
    }

    public String termsUrl() {
        return termsUrl;
    }

    public String positiveButton() {
        return positiveButton;
    }

    public String negativeButton() {
        return negativeButton;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    /**
     * A second call logs a warning but still overwrites the status and posts another result event.
     * For example, calling accept after refuse changes the result to ACCEPTED.
     */
    public synchronized void accept() {
        if (status != Status.PENDING) {
            Trace.w("Consent already accepted or refused!");
        }
        status = Status.ACCEPTED;
        Rtcc.instance().bus().post(new ConsentResultEvent(this));
    }

    public boolean isAccepted() {
        return status == Status.ACCEPTED;
    }

    /**
     * Mirrors accept: sets REFUSED even when already decided and posts a fresh ConsentResultEvent
     * each time.
     */
    public synchronized void refuse() {
        if (status != Status.PENDING) {
            Trace.w("Consent already accepted or refused!");
        }
        status = Status.REFUSED;
        Rtcc.instance().bus().post(new ConsentResultEvent(this));
    }

    public boolean isRefused() {
        return status == Status.REFUSED;
    }

    @NonNull
    public Status status() {
        return status;
    }

    @Override
    public String toString() {
        return "Consent{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", positiveButton='" + positiveButton + '\'' +
                ", negativeButton='" + negativeButton + '\'' +
                ", termsLabel='" + termsLabel + '\'' +
                ", termsUrl='" + termsUrl + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the status as its ordinal, e.g. ACCEPTED becomes 1, which the Parcel constructor
     * turns back through Status.values().
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positiveButton);
        dest.writeString(negativeButton);
        dest.writeString(termsLabel);
        dest.writeString(termsUrl);
        dest.writeInt(status.ordinal());
    }

    public static final Creator<Consent> CREATOR = new Creator<Consent>() {
        @Override
        public Consent createFromParcel(Parcel in) {
            return new Consent(in);
        }

        @Override
        public Consent[] newArray(int size) {
            return new Consent[size];
        }
    };

    /**
     * Collects optional prompt strings around a required id. Any field not set stays null in the
     * built Consent. build may be called repeatedly, and each call yields a new Consent that
     * starts PENDING.
     */
    public static final class Builder {
        private final int id;
        private String title;
        private String message;
        private String termsLabel;
        private String termsUrl;
        private String positiveButton;
        private String negativeButton;

        public Builder(int id) {
            this.id = id;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder termsLabel(String termsLabel) {
            this.termsLabel = termsLabel;
            return this;
        }

        public Builder termsUrl(String termsUrl) {
            this.termsUrl = termsUrl;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Consent build() {
            return new Consent(id, title, message, termsLabel, termsUrl, positiveButton, negativeButton);
        }
    }

}

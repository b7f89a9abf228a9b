/*
 * Event posted when an invited guest is ready for the agent's call. Its one Message pairs the time
 * of the push with the session URL. Message crosses process and Intent boundaries as a Parcelable,
 * and the parcel must be read back in the same field order it was written.
 */
package com.lanmezo.universal.agent.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

/**
 * A guest opened the agent's invite and is ready to be called (push guest_ready). The message carries the session URL to start on accept.
 */
public class UniversalAgentGuestReadyEvent extends Event {

    @NonNull
    private final Message message;

    public UniversalAgentGuestReadyEvent(@NonNull Message message) {
        this.message = message;
    }

    @NonNull
    public Message message() {
        return message;
    }

    @Override
    public String toString() {
        return "UniversalAgentGuestReadyEvent{message=" + message + '}';
    }

    public static class Message implements Parcelable {

        private final long timestamp;
        @NonNull
        private final String url;

        public Message(long timestamp, @NonNull String url) {
            this.timestamp = timestamp;
            this.url = url;
        }

        /**
         * Field order here must mirror writeToParcel: the long timestamp first, then the url
         * string.
         */
        protected Message(Parcel in) {
            timestamp = in.readLong();
            url = in.readString();
        }

        public long timestamp() {
            return timestamp;
        }

        @NonNull
        public String url() {
            return url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(timestamp);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public String toString() {
            return "Message{timestamp=" + timestamp + ", url='" + url + "'}";
        }

        /**
         * Static CREATOR required by Parcelable; it rebuilds a Message from a parcel and allocates
         * arrays of the right size.
         */
        public static final Creator<Message> CREATOR = new Creator<Message>() {
            @Override
            public Message createFromParcel(Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(int size) {
                return new Message[size];
            }
        };
    }
}

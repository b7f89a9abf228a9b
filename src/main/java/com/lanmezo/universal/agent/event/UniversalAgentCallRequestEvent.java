/*
 * Event posted when another agent asks this agent for a call. Its single Message holds the time of
 * the request and the session URL. Message is Parcelable so it can travel in an Intent or Bundle,
 * and CREATOR rebuilds it by reading the fields in the order writeToParcel writes them.
 */
package com.lanmezo.universal.agent.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

/**
 * Another agent asks this agent for a call (push agent_call_request). The message carries the session URL to start on accept.
 */
public class UniversalAgentCallRequestEvent extends Event {

    @NonNull
    private final Message message;

    public UniversalAgentCallRequestEvent(@NonNull Message message) {
        this.message = message;
    }

    @NonNull
    public Message message() {
        return message;
    }

    @Override
    public String toString() {
        return "UniversalAgentCallRequestEvent{message=" + message + '}';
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
         * Reads the timestamp and then the url, the exact order writeToParcel uses; swapping the
         * two would misread the parcel.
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
            // No file descriptors are written, so there are no content flags.
            return 0;
        }

        @Override
        public String toString() {
            return "Message{timestamp=" + timestamp + ", url='" + url + "'}";
        }

        /**
         * The Parcelable contract needs this static CREATOR field to rebuild single Message
         * objects and arrays of them.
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

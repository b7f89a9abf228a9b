/*
 * Holds one agent request: an id, an estimated time and the status text received for it. The
 * constructor turns that text once into a Status, so callers can branch on the enum while the raw
 * text stays available. isPending groups statuses into still-open and final ones.
 */
package com.lanmezo.universal.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AgentRequest {
    @NonNull private final String id;
    @NonNull private final Status status;
    @Nullable private final String rawStatus;
    private final int estimatedTime;

    public AgentRequest(@NonNull final String id, final int estimatedTime, @Nullable final String rawStatus) {
        this.id = id;
        this.estimatedTime = estimatedTime;
        this.rawStatus = rawStatus;
        // Parsing happens only here; a rawStatus that matches no constant, or is null, yields
        // UNKNOWN rather than failing.
        this.status = Status.parse(rawStatus);
    }

    public String id() {
        return id;
    }

    public int estimatedTime() {
        return estimatedTime;
    }

    @NonNull
    public Status status() {
        return status;
    }

    @Nullable
    public String rawStatus() {
        return rawStatus;
    }

    /**
     * True for ATTENDEE_REQUEST, WAITING_TIME and UNKNOWN; the three closed or unavailable
     * statuses return false, so an unrecognised status counts as pending.
     */
    public boolean isPending() {
        switch (status) {
            case ATTENDEE_REQUEST:
            case WAITING_TIME:
            case UNKNOWN:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "AgentRequest{" +
                "id='" + id + '\'' +
                ", estimatedTime=" + estimatedTime +
                ", rawStatus='" + rawStatus + '\'' +
                ", status=" + status +
                '}';
    }

    public enum Status {
        UNKNOWN(""),
        ATTENDEE_REQUEST("attendee_request"),
        SERVICE_CLOSED("service_closed"),
        SERVICE_UNAVAILABLE("service_unavailable"),
        AGENT_UNAVAILABLE("agent_unavailable"),
        WAITING_TIME("waiting_time");

        @NonNull
        private final String value;

        Status(@NonNull final String value) {
            this.value = value;
        }

        @NonNull
        public static Status parse(String status) {
            // The comparison is exact and case-sensitive: "waiting_time" gives WAITING_TIME, while
            // "Waiting_Time" falls through to UNKNOWN.
            for (Status value : values()) {
                if (value.value.equals(status)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}

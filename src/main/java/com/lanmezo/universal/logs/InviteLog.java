/*
 * Base type for invite logs, adding an invitee, name, suffix and success flag to the ActivityLog
 * timestamp. Each subclass pairs with a Builder that extends the self-typed InviteLog.Builder, so
 * the chained setters return the subclass builder and its build() stays callable after them.
 */
package com.lanmezo.universal.logs;

import android.support.annotation.Nullable;

/**
 * An invite sent to a guest, and whether sending it worked.
 */
public abstract class InviteLog extends ActivityLog {

    @Nullable private final String invitee;
    @Nullable private final String name;
    @Nullable private final String suffix;
    private final boolean success;

    InviteLog(long timestamp, @Nullable String invitee, @Nullable String name, @Nullable String suffix, boolean success) {
        super(timestamp);
        this.invitee = invitee;
        this.name = name;
        this.suffix = suffix;
        this.success = success;
    }

    @Nullable
    public String invitee() {
        return invitee;
    }

    @Nullable
    public String name() {
        return name;
    }

    @Nullable
    public String suffix() {
        return suffix;
    }

    public boolean success() {
        return success;
    }

    /**
     * B is the concrete builder type; the unchecked casts in the setters hold only while each
     * subclass builder passes itself as B, as the Email, Sms and Url builders do.
     */
    abstract static class Builder<B extends Builder<B>> {
        final long timestamp;
        final String invitee;
        String name;
        String suffix;
        /**
         * Setters not called leave Java defaults: name and suffix null, success false.
         */
        boolean success;

        Builder(long timestamp, String invitee) {
            this.timestamp = timestamp;
            this.invitee = invitee;
        }

        @SuppressWarnings("unchecked")
        public B name(String name) {
            this.name = name;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B suffix(String suffix) {
            this.suffix = suffix;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B success(boolean success) {
            this.success = success;
            return (B) this;
        }
    }
}

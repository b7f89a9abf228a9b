/*
 * Invite log for an invite shared as a URL; its Builder takes only a timestamp, and the
 * constructor passes null as invitee, so invitee() is always null.
 */
package com.lanmezo.universal.logs;

/**
 * An invite handed out as a URL.
 */
public class UrlInviteLog extends InviteLog {

    UrlInviteLog(Builder builder) {
        super(builder.timestamp, null, builder.name, builder.suffix, builder.success);
    }

    public static class Builder extends InviteLog.Builder<Builder> {
        public Builder(long timestamp) {
            super(timestamp, null);
        }

        public UrlInviteLog build() {
            return new UrlInviteLog(this);
        }
    }
}

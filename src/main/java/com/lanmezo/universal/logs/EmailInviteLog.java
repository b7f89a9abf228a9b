/*
 * Invite log for an e-mail invite, made through its Builder, which requires timestamp and invitee
 * and passes the optional name, suffix and success flag to InviteLog.
 */
package com.lanmezo.universal.logs;

/**
 * An invite sent to the guest's e-mail address.
 */
public class EmailInviteLog extends InviteLog {

    EmailInviteLog(Builder builder) {
        super(builder.timestamp, builder.invitee, builder.name, builder.suffix, builder.success);
    }

    public static class Builder extends InviteLog.Builder<Builder> {
        public Builder(long timestamp, String invitee) {
            super(timestamp, invitee);
        }

        public EmailInviteLog build() {
            return new EmailInviteLog(this);
        }
    }
}

/*
 * Invite log for an invite sent by SMS, made through its Builder, which requires timestamp and
 * invitee and passes the optional name, suffix and success flag to InviteLog.
 */
package com.lanmezo.universal.logs;

/**
 * An invite sent to the guest's phone number.
 */
public class SmsInviteLog extends InviteLog {

    SmsInviteLog(Builder builder) {
        super(builder.timestamp, builder.invitee, builder.name, builder.suffix, builder.success);
    }

    public static class Builder extends InviteLog.Builder<Builder> {
        public Builder(long timestamp, String invitee) {
            super(timestamp, invitee);
        }

        public SmsInviteLog build() {
            return new SmsInviteLog(this);
        }
    }
}

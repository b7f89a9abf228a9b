/*
 * Builds the JSON body of one case-report step. Each static factory starts from a State constant
 * via report(), sets the role with asHost, asGuest or asAttendee, and then chains put calls that
 * add attributes only when they are non-null; Gson serializes the result under the SerializedName
 * keys. Attributes keep their insertion order because the map is a LinkedHashMap, and a repeated
 * key overwrites the earlier value. Instances are mutable builders, and every factory returns a
 * new one.
 */
package com.lanmezo.universal.internal.report;

import android.location.Location;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.lanmezo.universal.agent.model.GuestInvite;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;
import net.midanex.sdk.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One step of a case report (the audit trail of an invite and its call), as sent to and read from
 * the platform: {"data":{"id","showConsent","state","role","attributes":{...}}}.
 */
public class NewCaseReport {

    /**
     * The single root key that wraps every other field.
     */
    @SerializedName("data")
    public Data data;

    NewCaseReport(Data.State state) {
        data = new Data();
        data.state = state;
    }

    public static class Data {
        @SerializedName("id") public String id;
        @SerializedName("showConsent") public Boolean showConsent;
        /**
         * Package-private; state is set only by the constructor and role only by the as* methods.
         */
        @SerializedName("state") State state;
        @SerializedName("role") String role;
        /**
         * Created eagerly so put can add to it without a null check.
         */
        @SerializedName("attributes") Map<String, Object> attributes = new LinkedHashMap<>();

        /**
         * Each constant serializes to its SerializedName value under "state", so renaming a
         * constant leaves the JSON unchanged, while editing an annotation changes what is sent.
         */
        public enum State {
            @SerializedName("suffix_created") SUFFIX_CREATED,
            @SerializedName("suffix_deleted") SUFFIX_DELETED,
            @SerializedName("notification_received") NOTIFICATION_RECEIVED,
            @SerializedName("call_accepted") CALL_ACCEPTED,
            @SerializedName("call_declined") CALL_DECLINED,
            @SerializedName("reference_fetched") REFERENCE_FETCHED,
            @SerializedName("connected") CONNECTED,
            @SerializedName("call_active") CALL_ACTIVE,
            @SerializedName("call_ended") CALL_ENDED,
            @SerializedName("action") ACTION,
            @SerializedName("message_sent") MESSAGE_SENT,
            @SerializedName("consent_accepted") CONSENT_ACCEPTED,
            @SerializedName("consent_denied") CONSENT_DENIED,
            @SerializedName("user_location") USER_LOCATION;

            /**
             * Every factory starts here: a new report with only the state set, no role and no
             * attributes.
             */
            public NewCaseReport report() {
                return new NewCaseReport(this);
            }
        }
    }

    /**
     * Null values are skipped rather than stored, so a missing field adds no key; for example,
     * put("pin", null) leaves attributes unchanged. It returns this so calls can be chained.
     */
    private NewCaseReport put(String key, @Nullable Object value) {
        if (value != null) data.attributes.put(key, value);
        return this;
    }

    public NewCaseReport asGuest() {
        data.role = "guest";
        return this;
    }

    public NewCaseReport asHost() {
        data.role = "host";
        return this;
    }

    /**
     * The role is always set, but a null invitation adds no "invitation" key.
     */
    public NewCaseReport asAttendee(@Nullable Integer invitation) {
        data.role = "attendee";
        return put("invitation", invitation);
    }

    public NewCaseReport consent(int consentId) {
        return put("consent", consentId);
    }

    /**
     * location must be non-null because its getters are called directly. Latitude and longitude
     * are doubles and accuracy is a float, so they are boxed as Double and Float in the map.
     */
    public NewCaseReport location(Location location) {
        return put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("accuracy", location.getAccuracy());
    }

    /**
     * The usecase id is read only when the invite has a usecase; otherwise null is passed and put
     * drops the key.
     */
    public static NewCaseReport suffixCreated(GuestInvite invite) {
        return Data.State.SUFFIX_CREATED.report().asHost()
                .put("suffix", invite.suffix())
                .put("usecase", invite.usecase() != null ? invite.usecase().id() : null)
                .put("reference", invite.reference())
                .put("invitee", invite.invitee())
                .put("display_name", invite.displayName());
    }

    public static NewCaseReport suffixDeleted(String suffix) {
        return Data.State.SUFFIX_DELETED.report().asHost().put("suffix", suffix);
    }

    public static NewCaseReport notificationReceived() {
        return Data.State.NOTIFICATION_RECEIVED.report().asHost();
    }

    public static NewCaseReport callAccepted() {
        return Data.State.CALL_ACCEPTED.report().asHost();
    }

    public static NewCaseReport callDeclined() {
        return Data.State.CALL_DECLINED.report().asHost();
    }

    /**
     * Shared base of the four guest variants: each passes its type (acd, suffix, code or direct)
     * and then adds the one attribute that goes with that type.
     */
    private static NewCaseReport referenceFetchedAsGuest(String type, Configuration configuration) {
        return Data.State.REFERENCE_FETCHED.report().asGuest()
                .put("type", type)
                .put("reference", configuration.lanmezo())
                .put("usecase", configuration.usecase() != null ? configuration.usecase().id : null)
                .put("display_name", configuration.displayName());
    }

    public static NewCaseReport referenceFetchedAsGuestAcd(Configuration configuration) {
        return referenceFetchedAsGuest("acd", configuration).put("partner", configuration.partner());
    }

    public static NewCaseReport referenceFetchedAsGuestSuffix(Configuration configuration) {
        return referenceFetchedAsGuest("suffix", configuration).put("suffix", configuration.suffix());
    }

    public static NewCaseReport referenceFetchedAsGuestCode(Configuration configuration) {
        return referenceFetchedAsGuest("code", configuration).put("pin", configuration.pin());
    }

    public static NewCaseReport referenceFetchedAsGuestDirect(Configuration configuration) {
        return referenceFetchedAsGuest("direct", configuration).put("uid", configuration.uid());
    }

    public static NewCaseReport referenceFetchedAsHost() {
        return Data.State.REFERENCE_FETCHED.report().asHost();
    }

    public static NewCaseReport referenceFetchedAsAttendee(Configuration configuration) {
        return Data.State.REFERENCE_FETCHED.report().asAttendee(configuration.invitation());
    }

    /**
     * A null user adds no display_name instead of throwing.
     */
    private static NewCaseReport connected(NewCaseReport report, User user) {
        return report.put("display_name", user != null ? user.displayName() : null);
    }

    public static NewCaseReport connectedAsHost(Configuration configuration, User user) {
        return connected(Data.State.CONNECTED.report().asHost(), user);
    }

    public static NewCaseReport connectedAsGuest(Configuration configuration, User user) {
        return connected(Data.State.CONNECTED.report().asGuest(), user);
    }

    public static NewCaseReport connectedAsAttendee(Configuration configuration, User user) {
        return connected(Data.State.CONNECTED.report().asAttendee(configuration.invitation()), user);
    }

    /**
     * Sets no role, unlike callActiveAsAttendee; only the call id is added.
     */
    public static NewCaseReport callActive(Call call) {
        return Data.State.CALL_ACTIVE.report().put("call", call.id());
    }

    public static NewCaseReport callActiveAsAttendee(Configuration configuration, Call call) {
        return Data.State.CALL_ACTIVE.report().asAttendee(configuration.invitation()).put("call", call.id());
    }

    /**
     * The end reason's constant name is sent in lower case, so a reason named ABC_DEF would be
     * sent as abc_def; a null reason adds no key.
     */
    private static NewCaseReport callEnded(NewCaseReport report, Call.EndReason reason) {
        return report.put("reason", reason != null ? reason.name().toLowerCase() : null);
    }

    public static NewCaseReport callEndedAsHost(Call.EndReason reason) {
        return callEnded(Data.State.CALL_ENDED.report().asHost(), reason);
    }

    public static NewCaseReport callEndedAsGuest(Call.EndReason reason) {
        return callEnded(Data.State.CALL_ENDED.report().asGuest(), reason);
    }

    public static NewCaseReport callEndedAsAttendee(Configuration configuration, Call.EndReason reason) {
        return callEnded(Data.State.CALL_ENDED.report().asAttendee(configuration.invitation()), reason);
    }

    public static NewCaseReport actionHost(String key, String value) {
        return Data.State.ACTION.report().asHost().put("key", key).put("value", value);
    }

    public static NewCaseReport actionGuest(String key, String value) {
        return Data.State.ACTION.report().asGuest().put("key", key).put("value", value);
    }

    /**
     * Here invitation is a primitive int, so the "invitation" attribute is always added.
     */
    public static NewCaseReport actionAttendee(String key, String value, int invitation) {
        return Data.State.ACTION.report().asAttendee(invitation).put("key", key).put("value", value);
    }

    /**
     * Sets no role; a null content adds no key.
     */
    public static NewCaseReport messageSent(@Nullable String content) {
        return Data.State.MESSAGE_SENT.report().put("content", content);
    }
}

/*
 * Holds the settings of one session as a flat set of nullable values that are assembled once
 * through the nested Builder, merged with combine, checked by validate and passed between Android
 * components as a Parcelable. Parsing of a string or a Uri is handed to ConfigurationParser. The
 * get method maps each Input key to its field, so validate can loop over Input.values() and test
 * every present value with Input.isValid before checking the fields that the chosen Input.Mode
 * requires. Most fields are final; the eight that are not can be changed after construction only
 * through the Editor returned by edit, which writes into this same instance. writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.lanmezo.universal.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.consent.Consent;
import com.lanmezo.universal.exception.IllegalConfigurationException;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.model.ConfigurationParser;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.model.SavePicture;
import com.lanmezo.universal.internal.model.Survey;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementing Parcelable lets an instance be written to an Android Parcel through writeToParcel
 * and rebuilt through CREATOR and the Parcel constructor.
 */
public class Configuration implements Parcelable {

    /**
     * Every field may be null, and combine treats null as "not given", so a partly filled
     * configuration can be laid over another one without erasing its values.
     */
    @Nullable private final String host;
    @Nullable private final String path;
    /**
     * Decides which other fields validate requires; when it is null, validate reports MODE and
     * throws before any per-mode check.
     */
    @Nullable private final Input.Mode mode;
    @Nullable private final String appid;
    /**
     * Left non-final because Editor writes it after construction, as it does token, suffix,
     * calleeType, mpid, rawReferrer, caseId and ignoreConsent.
     */
    @Nullable private String uid;
    @Nullable private final String pin;
    @Nullable private String token;
    @Nullable private String suffix;
    @Nullable private final String hash;
    @Nullable private final String displayName;
    @Nullable private final String lanmezo;
    @Nullable private final String calleeId;
    /**
     * Non-final so that Editor.calleeType can replace it, which can set it to null even though the
     * Builder preset a default.
     */
    @Nullable private Integer calleeType;
    @Nullable private final String externalToken;
    @Nullable private final String extraData;
    @Nullable private String mpid;
    @Nullable private final Integer timeout;
    /**
     * acdMask and acdValue are required together only for the ACD_EXTERNAL mode in validate.
     */
    @Nullable private final Long acdMask;
    @Nullable private final Long acdValue;
    @Nullable private final String tokenLiveSight;
    @Nullable private final String envLiveSight;
    @Nullable private final Input.VideoProfile videoProfile;
    @Nullable private final Input.VideoOut videoOut;
    @Nullable private final Boolean videoOutPointer;
    @Nullable private final Boolean videoOutWhilePicture;
    @Nullable private final Boolean videoOutStartup;
    @Nullable private final Boolean mute;
    @Nullable private final String buttons;
    @Nullable private final String buttonsRemote;
    @Nullable private final String sharedUrl;
    /**
     * The four raw strings (rawUri, rawApi, rawJson, rawReferrer) have no case in get, so validate
     * never tests them.
     */
    @Nullable private final String rawUri;
    @Nullable private final String rawApi;
    @Nullable private final String rawJson;
    @Nullable private String rawReferrer;
    @Nullable private final Survey survey;
    /**
     * Supplies the guestConsent that consent() returns, so a null usecase makes consent() null for
     * every role.
     */
    @Nullable private final Reference.Usecase usecase;
    @Nullable private final Reference.Product product;
    @Nullable private final Reference.Location location;
    @Nullable private final Reference.Language language;
    @Nullable private String caseId;
    /**
     * Read by consent(): the HOST role gets no consent object, while other roles receive the
     * usecase's guestConsent.
     */
    @Nullable private final Input.Role role;
    @Nullable private final Boolean isMobileAgent;
    @Nullable private final String partner;
    /**
     * The Builder presets a fresh RemoteState, so this is null only when it was explicitly set to
     * null or was read as null from a Parcel.
     */
    @Nullable private final RemoteState remoteState;
    @Nullable private final String customerId;
    @Nullable private final String phoneNumber;
    @Nullable private final Integer invitation;
    @Nullable private final Recording recording;
    @Nullable private final SavePicture savePicture;
    /**
     * A primitive, so it is 0 when the Builder never sets it and can never be null; for that
     * reason combine always takes the second configuration's value.
     */
    private final float ocrRatio;
    /**
     * Same rules as ocrRatio: it defaults to 0, is never null and is always taken from the second
     * argument in combine.
     */
    private final float ocrSafeArea;
    @Nullable private final Boolean reportChatContent;

    private Boolean ignoreConsent;

    /*
     * Getters
     */

    @Nullable
    public String host() {
        return host;
    }

    @Nullable
    public String path() {
        return path;
    }

    @Nullable
    public Input.Mode mode() {
        return mode;
    }

    @Nullable
    public String appid() {
        return appid;
    }

    /**
     * The value can differ from the one given at build time, since Editor.uid writes this field in
     * place.
     */
    @Nullable
    public String uid() {
        return uid;
    }

    @Nullable
    public String pin() {
        return pin;
    }

    /**
     * Like uid, this can change after construction through Editor.token.
     */
    @Nullable
    public String token() {
        return token;
    }

    @Nullable
    public String suffix() {
        return suffix;
    }

    @Nullable
    public String hash() {
        return hash;
    }

    @Nullable
    public String displayName() {
        return displayName;
    }

    @Nullable
    public String lanmezo() {
        return lanmezo;
    }

    @Nullable
    public Integer timeout() {
        return timeout;
    }

    @Nullable
    public String calleeId() {
        return calleeId;
    }

    /**
     * Can be null even after the Builder applied its default, either by an explicit
     * calleeType(null) or by an Editor edit; callers wanting a number use calleeTypeOrDefault.
     */
    @Nullable
    public Integer calleeType() {
        return calleeType;
    }

    /**
     * The cast binds tighter than !=, so the fallback reads as (default != null ? default : 0).
     * For example, a null field and a null Input default give 0, while a field holding 3 gives 3
     * whatever the default is.
     */
    @NonNull
    public Integer calleeTypeOrDefault() {
        return calleeType != null ? calleeType : (Integer) Input.CALLEE_TYPE.defaultValue != null ? (Integer) Input.CALLEE_TYPE.defaultValue : 0;
    }

    @Nullable
    public String externalToken() {
        return externalToken;
    }

    @Nullable
    public String extraData() {
        return extraData;
    }

    /**
     * Editable after build through Editor.mpid; the JOIN_EXTERNAL, JOIN_INTERNAL and HOST modes
     * require it in validate.
     */
    @Nullable
    public String mpid() {
        return mpid;
    }

    @Nullable
    public Long acdMask() {
        return acdMask;
    }

    @Nullable
    public Long acdValue() {
        return acdValue;
    }

    @Nullable
    public String tokenLiveSight() {
        return tokenLiveSight;
    }

    @Nullable
    public String envLiveSight() {
        return envLiveSight;
    }

    @Nullable
    public Input.VideoProfile videoProfile() {
        return videoProfile;
    }

    /**
     * Falls back first to the Input.VIDEO_PROFILE default and then to SD, so a non-null value
     * always comes back.
     */
    @NonNull
    public Input.VideoProfile videoProfileOrDefault() {
        return videoProfile != null ? videoProfile : (Input.VideoProfile) Input.VIDEO_PROFILE.defaultValue != null ? (Input.VideoProfile) Input.VIDEO_PROFILE.defaultValue : Input.VideoProfile.SD;
    }

    @Nullable
    public Input.VideoOut videoOut() {
        return videoOut;
    }

    /**
     * Same two-step fallback as videoProfileOrDefault, ending at FRONT.
     */
    @NonNull
    public Input.VideoOut videoOutOrDefault() {
        return videoOut != null ? videoOut : (Input.VideoOut) Input.VIDEO_OUT.defaultValue != null ? (Input.VideoOut) Input.VIDEO_OUT.defaultValue : Input.VideoOut.FRONT;
    }

    @Nullable
    public Boolean videoOutStartup() {
        return videoOutStartup;
    }

    /**
     * The fallback is the Input.VIDEO_OUT_STARTUP default as it stands, with no literal value
     * after it.
     */
    @NonNull
    public Boolean videoOutStartupOrDefault() {
        return videoOutStartup != null ? videoOutStartup : (Boolean) Input.VIDEO_OUT_STARTUP.defaultValue;
    }

    @Nullable
    public Boolean videoOutPointer() {
        return videoOutPointer;
    }

    @Nullable
    public Boolean videoOutWhilePicture() {
        return videoOutWhilePicture;
    }

    /**
     * Like videoOutStartupOrDefault, this falls back only to the Input default, with no literal
     * after it.
     */
    @NonNull
    public Boolean videoOutWhilePictureOrDefault() {
        return videoOutWhilePicture != null ? videoOutWhilePicture : (Boolean) Input.VIDEO_OUT_WHILE_PICTURE.defaultValue;
    }

    @Nullable
    public Boolean mute() {
        return mute;
    }

    /**
     * Falls back to the Input.MUTE default and then to false.
     */
    @NonNull
    public Boolean muteOrDefault() {
        return mute != null ? mute : (Boolean) Input.MUTE.defaultValue != null ? (Boolean) Input.MUTE.defaultValue : false;
    }

    @Nullable
    public String buttons() {
        return buttons;
    }

    @Nullable
    public String buttonsRemote() {
        return buttonsRemote;
    }

    @Nullable
    public String sharedUrl() {
        return sharedUrl;
    }

    @Nullable
    public Survey survey() {
        return survey;
    }

    @Nullable
    public Reference.Usecase usecase() {
        return usecase;
    }

    @Nullable
    public Reference.Product product() {
        return product;
    }

    @Nullable
    public Reference.Location location() {
        return location;
    }

    @Nullable
    public Reference.Language language() {
        return language;
    }

    /**
     * Editable through Editor.caseId after the configuration is built.
     */
    @Nullable
    public String caseId() {
        return caseId;
    }

    @Nullable
    public Input.Role role() {
        return role;
    }

    @Nullable
    public Boolean isMobileAgent() {
        return isMobileAgent;
    }

    /**
     * Falls back to the Input.MOBILE_AGENT default and then to false.
     */
    @NonNull
    public Boolean isMobileAgentOrDefault() {
        return isMobileAgent != null ? isMobileAgent : (Boolean) Input.MOBILE_AGENT.defaultValue != null ? (Boolean) Input.MOBILE_AGENT.defaultValue : false;
    }

    @Nullable
    public String partner() {
        return partner;
    }

    @Nullable
    public String customerId() {
        return customerId;
    }

    @Nullable
    public String phoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public RemoteState remoteState() {
        return remoteState;
    }

    /**
     * When the field and the default are both null, each call builds a new RemoteState that is not
     * stored, so changes made to that returned object do not reach this configuration.
     */
    @NonNull
    public RemoteState remoteStateOrDefault() {
        return remoteState != null ? remoteState : (RemoteState) Input.REMOTE_STATE.defaultValue != null ? (RemoteState) Input.REMOTE_STATE.defaultValue : new RemoteState();
    }

    @Nullable
    public Integer invitation() {
        return invitation;
    }

    @Nullable
    public Recording recording() {
        return recording;
    }

    @Nullable
    public SavePicture savePicture() {
        return savePicture;
    }

    @Nullable
    public String rawUri() {
        return rawUri;
    }

    @Nullable
    public String rawApi() {
        return rawApi;
    }

    @Nullable
    public String rawJson() {
        return rawJson;
    }

    /**
     * The only raw string that Editor can replace.
     */
    @Nullable
    public String rawReferrer() {
        return rawReferrer;
    }

    @Nullable
    public Boolean reportChatContent() {
        return reportChatContent;
    }

    public float ocrRatio() {
        return ocrRatio;
    }

    public float ocrSafeArea() {
        return ocrSafeArea;
    }

    /**
     * guestConsent is null whenever usecase is null. The HOST role always yields null; ATTENDEE,
     * GUEST, a null role and any role value without a case here all fall through to guestConsent.
     */
    @Nullable
    public Consent consent() {
        final Consent guestConsent = usecase != null ? usecase.guestConsent : null;
        if (role != null) {
            switch (role) {
                case HOST:
                    return null;
                case ATTENDEE:
                    return guestConsent;
                case GUEST:
                    return guestConsent;
            }
        }
        return guestConsent;
    }

    /**
     * Returns the flag as stored; consent() does not read it, so the two are separate inputs for
     * callers.
     */
    @Nullable
    public Boolean ignoreConsent() {
        return ignoreConsent;
    }

    /*
     * Builder
     */

    private Configuration(Builder builder) {
        // Copies every Builder field, including the defaults the Builder preset such as mute and
        // remoteState. Those stay in place unless a setter replaced them, null included. Reusing
        // the Builder gives a separate instance, but object fields such as remoteState are shared
        // by reference between instances.
        this.host = builder.host;
        this.path = builder.path;
        this.mode = builder.mode;
        this.appid = builder.appid;
        this.uid = builder.uid;
        this.pin = builder.pin;
        this.token = builder.token;
        this.suffix = builder.suffix;
        this.hash = builder.hash;
        this.displayName = builder.displayName;
        this.lanmezo = builder.lanmezo;
        this.timeout = builder.timeout;
        this.calleeId = builder.calleeId;
        this.calleeType = builder.calleeType;
        this.externalToken = builder.externalToken;
        this.extraData = builder.extraData;
        this.mpid = builder.mpid;
        this.acdMask = builder.acdMask;
        this.acdValue = builder.acdValue;
        this.tokenLiveSight = builder.tokenLiveSight;
        this.envLiveSight = builder.envLiveSight;
        this.videoProfile = builder.videoProfile;
        this.videoOut = builder.videoOut;
        this.videoOutStartup = builder.videoOutStartup;
        this.videoOutPointer = builder.videoOutPointer;
        this.videoOutWhilePicture = builder.videoOutWhilePicture;
        this.mute = builder.mute;
        this.buttons = builder.buttons;
        this.buttonsRemote = builder.buttonsRemote;
        this.sharedUrl = builder.sharedUrl;
        this.survey = builder.survey;
        this.usecase = builder.usecase;
        this.product = builder.product;
        this.location = builder.location;
        this.language = builder.language;
        this.caseId = builder.caseId;
        this.role = builder.role;
        this.isMobileAgent = builder.isMobileAgent;
        this.partner = builder.partner;
        this.remoteState = builder.remoteState;
        this.customerId = builder.customerId;
        this.phoneNumber = builder.phoneNumber;
        this.invitation = builder.invitation;
        this.recording = builder.recording;
        this.savePicture = builder.savePicture;
        this.rawUri = builder.rawUri;
        this.rawApi = builder.rawApi;
        this.rawJson = builder.rawJson;
        this.rawReferrer = builder.rawReferrer;
        this.reportChatContent = builder.reportChatContent;
        this.ocrRatio = builder.ocrRatio;
        this.ocrSafeArea = builder.ocrSafeArea;
        this.ignoreConsent = builder.ignoreConsent;
    }

    /**
     * Builds a new instance where each field is second's value when that value is non-null and
     * first's otherwise; for example, host "a" and null give "a", while "a" and "b" give "b". When
     * both are null the setter receives null, which replaces the Builder's preset default. A
     * non-null Builder default in second, such as mute, overrides an explicit value in first. Both
     * arguments are read field by field, so a null argument throws NullPointerException.
     */
    @NonNull
    public static Configuration combine(Configuration first, Configuration second) {
        return new Builder()
                .host(combine(first.host, second.host))
                .path(combine(first.path, second.path))
                .mode(combine(first.mode, second.mode))
                .appid(combine(first.appid, second.appid))
                .uid(combine(first.uid, second.uid))
                .pin(combine(first.pin, second.pin))
                .token(combine(first.token, second.token))
                .suffix(combine(first.suffix, second.suffix))
                .hash(combine(first.hash, second.hash))
                .displayName(combine(first.displayName, second.displayName))
                .lanmezo(combine(first.lanmezo, second.lanmezo))
                .calleeId(combine(first.calleeId, second.calleeId))
                .calleeType(combine(first.calleeType, second.calleeType))
                .externalToken(combine(first.externalToken, second.externalToken))
                .extraData(combine(first.extraData, second.extraData))
                .mpid(combine(first.mpid, second.mpid))
                .timeout(combine(first.timeout, second.timeout))
                .acdMask(combine(first.acdMask, second.acdMask))
                .acdValue(combine(first.acdValue, second.acdValue))
                .tokenLiveSight(combine(first.tokenLiveSight, second.tokenLiveSight))
                .envLiveSight(combine(first.envLiveSight, second.envLiveSight))
                .videoProfile(combine(first.videoProfile, second.videoProfile))
                .videoOut(combine(first.videoOut, second.videoOut))
                .videoOutPointer(combine(first.videoOutPointer, second.videoOutPointer))
                .videoOutWhilePicture(combine(first.videoOutWhilePicture, second.videoOutWhilePicture))
                .videoOutStartup(combine(first.videoOutStartup, second.videoOutStartup))
                .mute(combine(first.mute, second.mute))
                .buttons(combine(first.buttons, second.buttons))
                .buttonsRemote(combine(first.buttonsRemote, second.buttonsRemote))
                .sharedUrl(combine(first.sharedUrl, second.sharedUrl))
                .rawUri(combine(first.rawUri, second.rawUri))
                .rawApi(combine(first.rawApi, second.rawApi))
                .rawJson(combine(first.rawJson, second.rawJson))
                .rawReferrer(combine(first.rawReferrer, second.rawReferrer))
                .survey(combine(first.survey, second.survey))
                .usecase(combine(first.usecase, second.usecase))
                .product(combine(first.product, second.product))
                .location(combine(first.location, second.location))
                .language(combine(first.language, second.language))
                .caseId(combine(first.caseId, second.caseId))
                .role(combine(first.role, second.role))
                .mobileAgent(combine(first.isMobileAgent, second.isMobileAgent))
                .partner(combine(first.partner, second.partner))
                .remoteState(combine(first.remoteState, second.remoteState))
                .customerId(combine(first.customerId, second.customerId))
                .phoneNumber(combine(first.phoneNumber, second.phoneNumber))
                .invitation(combine(first.invitation, second.invitation))
                .recording(combine(first.recording, second.recording))
                .savePicture(combine(first.savePicture, second.savePicture))
                .reportChatContent(combine(first.reportChatContent, second.reportChatContent))
                .ocrRatio(combine(first.ocrRatio, second.ocrRatio))
                .ocrSafeArea(combine(first.ocrSafeArea, second.ocrSafeArea))
                .ignoreConsent(combine(first.ignoreConsent, second.ignoreConsent))
                .build();
    }

    /**
     * Returns second unless it is null. Floats such as ocrRatio are boxed before they reach here
     * and are never null, so second wins for them even when it is 0.
     */
    private static <T> T combine(T first, T second) {
        return second != null ? second : first;
    }

    /*
     * Editor
     */

    public Editor edit() {
        // The Editor holds this same instance, not a copy, so its changes are seen by everyone who
        // holds this Configuration, while a Parcel copy made earlier keeps the old values.
        return new Editor(this);
    }

    public void validate() throws IllegalConfigurationException {
        // Collects every failing Input so that the exception reports all problems at once rather
        // than only the first; the Set ignores duplicates.
        final Set<Input> invalidInputs = new HashSet<Input>();
        // First pass: each present value must satisfy its Input.isValid. Null values are skipped
        // here, and an Input without a case in get always reads as null, so it is never tested.
        for (final Input input : Input.values()) {
            test(get(input), input, invalidInputs);
        }
        // mode is needed in every case. Recording it here and throwing below keeps the switch from
        // ever running on a null mode, which would throw NullPointerException.
        require(mode, Input.MODE, invalidInputs);
        // Stops after the first pass when a present value is malformed or mode is missing, so the
        // per-mode checks only see values that passed isValid.
        if (!invalidInputs.isEmpty()) {
            throw new IllegalConfigurationException(this, invalidInputs);
        }
        // Second pass: each listed mode adds the fields it cannot do without. For example,
        // SIX_DIGITS with appid set and pin null adds PIN and throws below, while a mode value
        // with no case here adds nothing.
        switch (mode) {
            case PHONE:
                require(appid, Input.APP_ID, invalidInputs);
                require(uid, Input.UID, invalidInputs);
                require(calleeId, Input.CALLEE_ID, invalidInputs);
                break;
            case SIX_DIGITS:
                require(appid, Input.APP_ID, invalidInputs);
                require(pin, Input.PIN, invalidInputs);
                break;
            case JOIN_EXTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(uid, Input.UID, invalidInputs);
                require(mpid, Input.MPID, invalidInputs);
                break;
            case JOIN_INTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(token, Input.TOKEN, invalidInputs);
                require(mpid, Input.MPID, invalidInputs);
                break;
            case INTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(token, Input.TOKEN, invalidInputs);
                require(calleeId, Input.CALLEE_ID, invalidInputs);
                break;
            case HOST:
                require(appid, Input.APP_ID, invalidInputs);
                require(token, Input.TOKEN, invalidInputs);
                require(mpid, Input.MPID, invalidInputs);
                break;
            case WAIT_INTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(token, Input.TOKEN, invalidInputs);
                break;
            case WAIT_EXTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(uid, Input.UID, invalidInputs);
                break;
            // Requires both acdMask and acdValue; supplying only one of them still fails.
            case ACD_EXTERNAL:
                require(appid, Input.APP_ID, invalidInputs);
                require(uid, Input.UID, invalidInputs);
                require(acdMask, Input.ACD_MASK, invalidInputs);
                require(acdValue, Input.ACD_VALUE, invalidInputs);
                break;
            // The only listed mode that does not require appid; it needs token and pin instead.
            case AGENT_REGISTER:
                require(token, Input.TOKEN, invalidInputs);
                require(pin, Input.PIN, invalidInputs);
                break;
        }
        // Reached only when the first pass found nothing, so the set now holds only missing
        // required fields.
        if (!invalidInputs.isEmpty()) {
            throw new IllegalConfigurationException(this, invalidInputs);
        }
    }

    /**
     * A missing value is not an error here, since require deals with absence; only a present value
     * that fails Input.isValid is recorded.
     */
    private void test(Object value, Input input, Set<Input> invalidInputs) {
        if (value == null) {
            return;
        } else if (!input.isValid(value)) {
            invalidInputs.add(input);
        }
    }

    /**
     * Checks presence only: any non-null value counts, whatever its content, because format checks
     * already ran in test.
     */
    private void require(@Nullable Object value, Input input, @NonNull Set<Input> invalidInputs) {
        if (value == null) {
            invalidInputs.add(input);
        }
    }

    /**
     * Lets validate treat fields generically by Input key. Keys without a case return null. No
     * case returns rawUri, rawApi, rawJson, rawReferrer, ocrRatio, ocrSafeArea or ignoreConsent.
     */
    @Nullable
    public Object get(@NonNull Input input) {
        switch (input) {
            case HOST:
                return host;
            case PATH:
                return path;
            case MODE:
                return mode;
            case APP_ID:
                return appid;
            case UID:
                return uid;
            case PIN:
                return pin;
            case TOKEN:
                return token;
            case SUFFIX:
                return suffix;
            case HASH:
                return hash;
            case DISPLAY_NAME:
                return displayName;
            case LANMEZO:
                return lanmezo;
            case CALLEE_ID:
                return calleeId;
            case CALLEE_TYPE:
                return calleeType;
            case EXTERNAL_TOKEN:
                return externalToken;
            case EXTRA_DATA:
                return extraData;
            case MPID:
                return mpid;
            case TIMEOUT:
                return timeout;
            case ACD_MASK:
                return acdMask;
            case ACD_VALUE:
                return acdValue;
            case TOKEN_LIVESIGHT:
                return tokenLiveSight;
            case ENV_LIVESIGHT:
                return envLiveSight;
            case VIDEO_PROFILE:
                return videoProfile;
            case VIDEO_OUT:
                return videoOut;
            case VIDEO_OUT_STARTUP:
                return videoOutStartup;
            case VIDEO_OUT_POINTER:
                return videoOutPointer;
            case VIDEO_OUT_WHILE_PICTURE:
                return videoOutWhilePicture;
            case MUTE:
                return mute;
            case BUTTONS:
                return buttons;
            case BUTTONS_REMOTE:
                return buttonsRemote;
            case SHARED_URL:
                return sharedUrl;
            case SURVEY:
                return survey;
            case USECASE:
                return usecase;
            case PRODUCT:
                return product;
            case LOCATION:
                return location;
            case LANGUAGE:
                return language;
            case CASE_ID:
                return caseId;
            case ROLE:
                return role;
            case MOBILE_AGENT:
                return isMobileAgent;
            case PARTNER:
                return partner;
            case REMOTE_STATE:
                return remoteState;
            case CUSTOMER_ID:
                return customerId;
            case PHONE_NUMBER:
                return phoneNumber;
            case INVITATION:
                return invitation;
            case RECORDING:
                return recording;
            case SAVE_PICTURE:
                return savePicture;
            case REPORT_CHAT_CONTENT:
                return reportChatContent;
        }
        return null;
    }

    /*
     * Parse
     */

    public static Configuration parse(@NonNull String string) {
        // Delegates to ConfigurationParser, which decides what malformed text produces; the result
        // is not validated here.
        return ConfigurationParser.parse(string);
    }

    /**
     * Same delegation for a Uri; call validate on the result before relying on mode-specific
     * fields.
     */
    public static Configuration parse(@NonNull Uri uri) {
        return ConfigurationParser.parse(uri);
    }

    /*
     * Parcelable
     */

    @Override
    public int describeContents() {
        // 0 declares that the written values contain no file descriptors.
        return 0;
    }

    /*
     * Builder class
     */

    public static class Builder {

        private String host;
        private String path;
        private Input.Mode mode;
        private String appid;
        private String uid;
        private String pin;
        private String token;
        private String suffix;
        private String hash;
        private String displayName;
        private String lanmezo;
        private String calleeId;
        /**
         * Preset from the Input default, so a built Configuration carries it unless the caller
         * passes another value, null included.
         */
        private Integer calleeType = (Integer) Input.CALLEE_TYPE.defaultValue;
        private String externalToken;
        private String extraData;
        private String mpid;
        private Integer timeout;
        private Long acdMask;
        private Long acdValue;
        private String tokenLiveSight;
        private String envLiveSight;
        /**
         * These video and mute fields are also preset from their Input defaults, which is why
         * combine usually finds them non-null in a Builder-made second argument.
         */
        private Input.VideoProfile videoProfile = (Input.VideoProfile) Input.VIDEO_PROFILE.defaultValue;
        private Input.VideoOut videoOut = (Input.VideoOut) Input.VIDEO_OUT.defaultValue;
        private Boolean videoOutStartup = (Boolean) Input.VIDEO_OUT_STARTUP.defaultValue;
        private Boolean videoOutPointer = (Boolean) Input.VIDEO_OUT_POINTER.defaultValue;
        private Boolean videoOutWhilePicture = (Boolean) Input.VIDEO_OUT_WHILE_PICTURE.defaultValue;
        private Boolean mute = (Boolean) Input.MUTE.defaultValue;
        private String buttons;
        private String buttonsRemote;
        private String sharedUrl;
        private String rawUri;
        private String rawApi;
        private String rawJson;
        private String rawReferrer;
        private Survey survey;
        private Reference.Usecase usecase;
        private Reference.Product product;
        private Reference.Location location;
        private Reference.Language language;
        private String caseId;
        private Input.Role role;
        private Boolean isMobileAgent;
        private String partner;
        /**
         * Created once per Builder, so every Configuration built from the same Builder shares this
         * RemoteState object.
         */
        private RemoteState remoteState = new RemoteState();
        private String customerId;
        private String phoneNumber;
        private Integer invitation;
        private Recording recording;
        private SavePicture savePicture;
        /**
         * Stays 0 when ocrRatio is never called, and ocrSafeArea likewise.
         */
        private float ocrRatio;
        private float ocrSafeArea;
        private Boolean reportChatContent;
        private Boolean ignoreConsent;

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder mode(Input.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder hash(String hash) {
            this.hash = hash;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder lanmezo(String lanmezo) {
            this.lanmezo = lanmezo;
            return this;
        }

        public Builder timeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder calleeId(String calleeId) {
            this.calleeId = calleeId;
            return this;
        }

        /**
         * Passing null clears the preset default; calleeTypeOrDefault still produces a number
         * afterwards.
         */
        public Builder calleeType(Integer calleeType) {
            this.calleeType = calleeType;
            return this;
        }

        public Builder externalToken(String externalToken) {
            this.externalToken = externalToken;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder mpid(String mpid) {
            this.mpid = mpid;
            return this;
        }

        public Builder acdMask(Long acdMask) {
            this.acdMask = acdMask;
            return this;
        }

        public Builder acdValue(Long acdValue) {
            this.acdValue = acdValue;
            return this;
        }

        public Builder tokenLiveSight(String tokenLiveSight) {
            this.tokenLiveSight = tokenLiveSight;
            return this;
        }

        public Builder envLiveSight(String envLiveSight) {
            this.envLiveSight = envLiveSight;
            return this;
        }

        public Builder videoProfile(Input.VideoProfile videoProfile) {
            this.videoProfile = videoProfile;
            return this;
        }

        public Builder videoOut(Input.VideoOut videoOut) {
            this.videoOut = videoOut;
            return this;
        }

        public Builder videoOutStartup(Boolean videoOutStartup) {
            this.videoOutStartup = videoOutStartup;
            return this;
        }

        public Builder videoOutPointer(Boolean videoOutPointer) {
            this.videoOutPointer = videoOutPointer;
            return this;
        }

        public Builder videoOutWhilePicture(Boolean videoOutWhilePicture) {
            this.videoOutWhilePicture = videoOutWhilePicture;
            return this;
        }

        public Builder mute(Boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder buttons(String buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder buttonsRemote(String buttonsRemote) {
            this.buttonsRemote = buttonsRemote;
            return this;
        }

        public Builder sharedUrl(String sharedUrl) {
            this.sharedUrl = sharedUrl;
            return this;
        }

        public Builder survey(Survey survey) {
            this.survey = survey;
            return this;
        }

        public Builder usecase(Reference.Usecase usecase) {
            this.usecase = usecase;
            return this;
        }

        public Builder product(Reference.Product product) {
            this.product = product;
            return this;
        }

        public Builder location(Reference.Location location) {
            this.location = location;
            return this;
        }

        public Builder language(Reference.Language language) {
            this.language = language;
            return this;
        }

        /**
         * Passing null replaces the fresh default, after which remoteStateOrDefault supplies a new
         * object on each call.
         */
        public Builder remoteState(RemoteState remoteState) {
            this.remoteState = remoteState;
            return this;
        }

        public Builder rawUri(String rawUri) {
            this.rawUri = rawUri;
            return this;
        }

        public Builder caseId(String caseId) {
            this.caseId = caseId;
            return this;
        }

        public Builder role(Input.Role role) {
            this.role = role;
            return this;
        }

        /**
         * The setter is named mobileAgent while the field is isMobileAgent; get exposes it under
         * Input.MOBILE_AGENT.
         */
        public Builder mobileAgent(Boolean isMobileAgent) {
            this.isMobileAgent = isMobileAgent;
            return this;
        }

        public Builder partner(String partner) {
            this.partner = partner;
            return this;
        }

        public Builder customerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder invitation(Integer invitation) {
            this.invitation = invitation;
            return this;
        }

        public Builder recording(Recording recording) {
            this.recording = recording;
            return this;
        }

        public Builder savePicture(SavePicture savePicture) {
            this.savePicture = savePicture;
            return this;
        }

        public Builder rawApi(String rawApi) {
            this.rawApi = rawApi;
            return this;
        }

        public Builder rawJson(String rawJson) {
            this.rawJson = rawJson;
            return this;
        }

        public Builder rawReferrer(String rawReferrer) {
            this.rawReferrer = rawReferrer;
            return this;
        }

        public Builder reportChatContent(Boolean reportChatContent) {
            this.reportChatContent = reportChatContent;
            return this;
        }

        public Builder ocrRatio(float ocrRatio) {
            this.ocrRatio = ocrRatio;
            return this;
        }

        public Builder ocrSafeArea(float ocrSafeArea) {
            this.ocrSafeArea = ocrSafeArea;
            return this;
        }

        public Builder ignoreConsent(Boolean ignoreConsent) {
            this.ignoreConsent = ignoreConsent;
            return this;
        }

        /**
         * Performs no checks, so an incomplete configuration can be built; validate enforces the
         * per-mode requirements afterwards.
         */
        public Configuration build() {
            return new Configuration(this);
        }

    }

    /*
     * Editor class
     */

    public static class Editor {

        /**
         * The live target of every setter below; the Editor has no state of its own beyond this
         * reference.
         */
        private final Configuration configuration;

        /**
         * Private, so edit() is the only way to obtain an Editor.
         */
        private Editor(Configuration configuration) {
            this.configuration = configuration;
        }

        /**
         * Setters return this so edits can be chained. None of them runs validate again, so
         * token(null) in INTERNAL mode, for example, makes a later validate throw for TOKEN.
         */
        public Editor token(String value) {
            configuration.token = value;
            return this;
        }

        public Editor calleeType(Integer value) {
            configuration.calleeType = value;
            return this;
        }

        public Editor mpid(String value) {
            configuration.mpid = value;
            return this;
        }

        public Editor uid(String value) {
            configuration.uid = value;
            return this;
        }

        public Editor suffix(String value) {
            configuration.suffix = value;
            return this;
        }

        public Editor caseId(String value) {
            configuration.caseId = value;
            return this;
        }

        public Editor rawReferrer(String value) {
            configuration.rawReferrer = value;
            return this;
        }

        /**
         * Unlike the other edited fields, this one is never checked by validate, since get has no
         * case for it.
         */
        public Editor ignoreConsent(Boolean value) {
            configuration.ignoreConsent = value;
            return this;
        }

    }

    /*
     * Parcelable Creator
     */

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {

        // Android finds this static CREATOR field to rebuild instances; reading is done by the
        // Parcel constructor in writeToParcel's order.
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }

    };

    /*
     * Debug
     */

    public String describe() {
        // Spells out most fields for debugging but leaves out rawJson, rawReferrer, ocrRatio,
        // ocrSafeArea and ignoreConsent. String fields are wrapped in quotes, so a null string
        // shows as 'null' in quotes while enums and numbers show unquoted.
        return "Configuration{" +
                "host='" + host + '\'' +
                ", path='" + path + '\'' +
                ", mode=" + mode +
                ", appid='" + appid + '\'' +
                ", uid='" + uid + '\'' +
                ", pin='" + pin + '\'' +
                ", token='" + token + '\'' +
                ", suffix='" + suffix + '\'' +
                ", hash='" + hash + '\'' +
                ", displayName='" + displayName + '\'' +
                ", lanmezo='" + lanmezo + '\'' +
                ", calleeId='" + calleeId + '\'' +
                ", calleeType=" + calleeType +
                ", externalToken='" + externalToken + '\'' +
                ", extraData='" + extraData + '\'' +
                ", mpid='" + mpid + '\'' +
                ", timeout=" + timeout +
                ", acdMask=" + acdMask +
                ", acdValue=" + acdValue +
                ", tokenLiveSight='" + tokenLiveSight + '\'' +
                ", envLiveSight='" + envLiveSight + '\'' +
                ", videoProfile=" + videoProfile +
                ", videoOut=" + videoOut +
                ", videoOutPointer=" + videoOutPointer +
                ", videoOutWhilePicture=" + videoOutWhilePicture +
                ", videoOutStartup=" + videoOutStartup +
                ", mute=" + mute +
                ", buttons='" + buttons + '\'' +
                ", buttonsRemote='" + buttonsRemote + '\'' +
                ", sharedUrl='" + sharedUrl + '\'' +
                ", rawUri='" + rawUri + '\'' +
                ", rawApi='" + rawApi + '\'' +
                ", survey=" + survey +
                ", usecase=" + usecase +
                ", product=" + product +
                ", location=" + location +
                ", language=" + language +
                ", caseId='" + caseId + '\'' +
                ", role=" + role +
                ", isMobileAgent=" + isMobileAgent +
                ", partner='" + partner + '\'' +
                ", remoteState=" + remoteState +
                ", customerId='" + customerId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", invitation=" + invitation +
                ", recording=" + recording +
                ", savePicture=" + savePicture +
                ", reportChatContent=" + reportChatContent +
                '}';
    }

    /**
     * Shows only the raw Uri and API strings, so logging a Configuration identifies its source
     * without printing the other field values.
     */
    @Override
    public String toString() {
        return "Configuration{" +
                "uri='" + rawUri + '\'' +
                ", api='" + rawApi + '\'' +
                '}';
    }

    /*
     * Parcelable
     */

    protected Configuration(Parcel in) {
        // Must read the fields in exactly the order writeToParcel writes them; a Parcel stores no
        // field names, so reordering or adding a field on one side only would shift every later
        // read.
        host = in.readString();
        path = in.readString();
        // -1 stands for null; any other number indexes Input.Mode.values(). For example, ordinal 2
        // is read back as values()[2], so both sides need the enum constants declared in the same
        // order.
        final int modeOrdinal = in.readInt();
        mode = modeOrdinal == -1 ? null : Input.Mode.values()[modeOrdinal];
        appid = in.readString();
        uid = in.readString();
        pin = in.readString();
        token = in.readString();
        suffix = in.readString();
        hash = in.readString();
        displayName = in.readString();
        lanmezo = in.readString();
        calleeId = in.readString();
        // writeValue and readValue carry a type tag, so a null Integer survives the round trip as
        // null instead of turning into 0.
        calleeType = (Integer) in.readValue(Integer.class.getClassLoader());
        externalToken = in.readString();
        extraData = in.readString();
        mpid = in.readString();
        timeout = (Integer) in.readValue(Integer.class.getClassLoader());
        acdMask = (Long) in.readValue(Long.class.getClassLoader());
        acdValue = (Long) in.readValue(Long.class.getClassLoader());
        tokenLiveSight = in.readString();
        envLiveSight = in.readString();
        // videoProfile and videoOut use the same -1-or-ordinal encoding as mode.
        final int videoProfileOrdinal = in.readInt();
        videoProfile = videoProfileOrdinal == -1 ? null : Input.VideoProfile.values()[videoProfileOrdinal];
        final int videoOutOrdinal = in.readInt();
        videoOut = videoOutOrdinal == -1 ? null : Input.VideoOut.values()[videoOutOrdinal];
        videoOutPointer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        videoOutWhilePicture = (Boolean) in.readValue(Boolean.class.getClassLoader());
        videoOutStartup = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mute = (Boolean) in.readValue(Boolean.class.getClassLoader());
        buttons = in.readString();
        buttonsRemote = in.readString();
        sharedUrl = in.readString();
        rawUri = in.readString();
        rawApi = in.readString();
        rawJson = in.readString();
        rawReferrer = in.readString();
        // Each nested Parcelable is read with its own class's loader; a null written by
        // writeParcelable comes back as null.
        survey = in.readParcelable(Survey.class.getClassLoader());
        usecase = in.readParcelable(Reference.Usecase.class.getClassLoader());
        product = in.readParcelable(Reference.Product.class.getClassLoader());
        location = in.readParcelable(Reference.Location.class.getClassLoader());
        language = in.readParcelable(Reference.Language.class.getClassLoader());
        caseId = in.readString();
        // Role uses the same -1-or-ordinal encoding, matching the reversed condition in
        // writeToParcel.
        final int roleOrdinal = in.readInt();
        role = roleOrdinal == -1 ? null : Input.Role.values()[roleOrdinal];
        isMobileAgent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        partner = in.readString();
        remoteState = in.readParcelable(RemoteState.class.getClassLoader());
        customerId = in.readString();
        phoneNumber = in.readString();
        invitation = (Integer) in.readValue(Integer.class.getClassLoader());
        recording = in.readParcelable(Recording.class.getClassLoader());
        savePicture = in.readParcelable(SavePicture.class.getClassLoader());
        // Primitive floats, written with writeFloat and read back with readFloat, so they carry no
        // null marker.
        ocrRatio = in.readFloat();
        ocrSafeArea = in.readFloat();
        reportChatContent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // ignoreConsent is last in both methods; a new field has to go at the same position in
        // writeToParcel and here.
        ignoreConsent = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * The write order defines the layout that the Parcel constructor reads back; flags are passed
     * on unchanged to each nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(path);
        // Enum ordinals start at 0, so -1 can mark a null mode without clashing with a real
        // constant.
        dest.writeInt(mode == null ? -1 : mode.ordinal());
        dest.writeString(appid);
        dest.writeString(uid);
        dest.writeString(pin);
        dest.writeString(token);
        dest.writeString(suffix);
        dest.writeString(hash);
        dest.writeString(displayName);
        dest.writeString(lanmezo);
        dest.writeString(calleeId);
        dest.writeValue(calleeType);
        dest.writeString(externalToken);
        dest.writeString(extraData);
        dest.writeString(mpid);
        dest.writeValue(timeout);
        dest.writeValue(acdMask);
        dest.writeValue(acdValue);
        dest.writeString(tokenLiveSight);
        dest.writeString(envLiveSight);
        dest.writeInt(videoProfile == null ? -1 : videoProfile.ordinal());
        dest.writeInt(videoOut == null ? -1 : videoOut.ordinal());
        dest.writeValue(videoOutPointer);
        dest.writeValue(videoOutWhilePicture);
        dest.writeValue(videoOutStartup);
        dest.writeValue(mute);
        dest.writeString(buttons);
        dest.writeString(buttonsRemote);
        dest.writeString(sharedUrl);
        dest.writeString(rawUri);
        dest.writeString(rawApi);
        dest.writeString(rawJson);
        dest.writeString(rawReferrer);
        dest.writeParcelable(survey, flags);
        dest.writeParcelable(usecase, flags);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(language, flags);
        dest.writeString(caseId);
        // Same null encoding as mode, written with the condition the other way round; the
        // constructor reads it the same way.
        dest.writeInt(role != null ? role.ordinal() : -1);
        dest.writeValue(isMobileAgent);
        dest.writeString(partner);
        dest.writeParcelable(remoteState, flags);
        dest.writeString(customerId);
        dest.writeString(phoneNumber);
        dest.writeValue(invitation);
        dest.writeParcelable(recording, flags);
        dest.writeParcelable(savePicture, flags);
        dest.writeFloat(ocrRatio);
        dest.writeFloat(ocrSafeArea);
        dest.writeValue(reportChatContent);
        dest.writeValue(ignoreConsent);
    }

}

/*
 * Lists every input the library accepts. Each entry pairs a Validator, which decides whether a
 * value is acceptable, with an optional default, and isValid simply hands the value to that
 * validator. Many entries check strings by regex. Others require Boolean, Integer, Long or enum
 * constant objects, and the ignore entries accept anything.
 */
package com.lanmezo.universal.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.model.RemoteState;

import java.util.EnumSet;

/**
 * Input data
 */
public enum Input {
    HOST(Validator.ofRegex("\\p{Alnum}*")),
    /**
     * A path is zero or more slash-prefixed segments with an optional trailing slash: "/a/b" and
     * "/a/b/" pass, while "a/b" and "/a//b" fail.
     */
    PATH(Validator.ofRegex("(/[^/]+)*/?")),
    MODE(Validator.ofEnum(EnumSet.allOf(Mode.class))),
    APP_ID(Validator.ofRegex("\\p{Alnum}+")),
    UID(Validator.ofRegex(".{3,}")),
    /**
     * The whole string must match, so exactly six digits: "123456" passes, while "12345" and
     * "1234567" fail.
     */
    PIN(Validator.ofRegex("\\p{Digit}{6}")),
    TOKEN(Validator.ofRegex(".*")),
    SUFFIX(Validator.ofRegex("\\p{Alnum}*")),
    HASH(Validator.ofRegex("\\p{XDigit}{40}")),
    DISPLAY_NAME(Validator.ofRegex(".*")),
    LANMEZO(Validator.ofRegex(".+")),
    CALLEE_ID(Validator.ofRegex(".{3,}")),
    CALLEE_TYPE(Validator.ofInteger(), 0),
    EXTERNAL_TOKEN(Validator.ofRegex(".*")),
    EXTRA_DATA(Validator.ofRegex(".*")),
    MPID(Validator.ofRegex("\\p{Alnum}{30}")),
    TIMEOUT(Validator.ofInteger()),
    ACD_MASK(Validator.ofLong()),
    ACD_VALUE(Validator.ofLong()),
    @Deprecated TOKEN_LIVESIGHT(Validator.ofRegex(".+")),
    ENV_LIVESIGHT(Validator.ofRegex(".*")),
    /**
     * Enum validators need the constant itself, not its name: VideoProfile.MD passes, but the
     * string "MD" fails.
     */
    VIDEO_PROFILE(Validator.ofEnum(EnumSet.allOf(VideoProfile.class)), VideoProfile.SD),
    VIDEO_OUT(Validator.ofEnum(EnumSet.allOf(VideoOut.class)), VideoOut.FRONT),
    VIDEO_OUT_STARTUP(Validator.ofBoolean(), true),
    VIDEO_OUT_POINTER(Validator.ofBoolean(), false),
    VIDEO_OUT_WHILE_PICTURE(Validator.ofBoolean(), true),
    MUTE(Validator.ofBoolean(), false),
    BUTTONS(Validator.ignore()),
    BUTTONS_REMOTE(Validator.ignore()),
    SHARED_URL(Validator.ofRegex(".*")),
    SURVEY(Validator.ignore()),
    USECASE(Validator.ignore()),
    PRODUCT(Validator.ignore()),
    LOCATION(Validator.ignore()),
    LANGUAGE(Validator.ignore()),
    CASE_ID(Validator.ignore()),
    ROLE(Validator.ofEnum(EnumSet.allOf(Role.class))),
    MOBILE_AGENT(Validator.ofBoolean(), false),
    PARTNER(Validator.ignore()),
    /**
     * The default is one RemoteState created when the enum loads, so every read of defaultValue
     * returns that same instance.
     */
    REMOTE_STATE(Validator.ignore(), new RemoteState()),
    RECORDING(Validator.ignore()),
    SAVE_PICTURE(Validator.ignore()),
    CUSTOMER_ID(Validator.ignore()),
    PHONE_NUMBER(Validator.ignore()),
    INVITATION(Validator.ofInteger()),
    REPORT_CHAT_CONTENT(Validator.ofBoolean());

    @NonNull
    public final Validator validator;
    @Nullable
    public final Object defaultValue;

    Input(@NonNull final Validator validator) {
        this.validator = validator;
        this.defaultValue = null;
    }

    Input(@NonNull final Validator validator, @Nullable final Object defaultValue) {
        this.validator = validator;
        this.defaultValue = defaultValue;
    }

    /**
     * Regex-backed entries cast the value to String, so passing another type throws
     * ClassCastException instead of returning false.
     */
    public boolean isValid(@NonNull final Object value) {
        return validator.isValid(value);
    }

    public enum Mode {
        PHONE,
        SIX_DIGITS,
        JOIN_EXTERNAL,
        JOIN_INTERNAL,
        INTERNAL,
        HOST,
        WAIT_INTERNAL,
        WAIT_EXTERNAL,
        ACD_EXTERNAL,
        AGENT_REGISTER
    }

    public enum Role {
        HOST,
        GUEST,
        ATTENDEE
    }

    public enum VideoProfile {
        SD, MD
    }

    public enum VideoOut {
        FRONT, REAR, NO
    }
}

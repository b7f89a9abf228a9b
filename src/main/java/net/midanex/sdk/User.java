package net.midanex.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.SecureRandom;

import net.midanex.sdk.event.presence.RegistrationEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Defines a registered user of the cloud services.
 * Each user is attached to a tenant thanks to its {@link #appid()}.
 *
 * There are different forms of user, they differ from the credential you give at login.
 * For each form you must use the corresponding implementation:
 *  - {@link SixDigits} is for pin codes.
 *  - {@link Internal} is for tenant delivered token.
 *  - {@link External} is for you own user identification, with an optional {@link External#suffix()}.
 */
public abstract class User {
    /**
     * Sits between users and JNI so tests can replace the native calls.
     */
    interface Native {
        Native JNI = new Native() {
            public void setDisplayName(String displayName) {
                Jni.nSetDisplayName(displayName);
            }

            public String getSid() {
                return Jni.nGetSid();
            }
        };

        void setDisplayName(String displayName);
        String getSid();
    }

    public enum Status { REGISTERED, NOT_REGISTERED }
    public static final Logger log = Logger.USER;

    @NonNull private final String appid;
    /**
     * Changed after creation by with() and displayName(String), so it is not final, unlike appid
     * and hap.
     */
    @Nullable private String displayName;
    @Nullable private String ip;
    @Nullable private final String hap;
    /**
     * Set only while the user is bound to a client; onUnbind clears it back to null.
     */
    @Nullable private Rtcc rtcc;
    @NonNull private final Bundle extras = new Bundle();
    @NonNull private Status status = Status.NOT_REGISTERED;
    @NonNull private final Native nativeInterface;

    User(@NonNull Native nativeInterface, @NonNull String appid, @Nullable String hap) {
        this.nativeInterface = nativeInterface;
        this.appid = appid;
        this.hap = hap;
    }

    /**
     * Allow you to create a builder to describe your future user instance.
     * @param appid Universal identification, tenant id
     * @param token delivered when registered
     * @see Internal
     */
    public static Internal.Builder internal(String appid, String token) {
        return new Internal.Builder(appid, token);
    }

    /**
     * Allow you to create a builder to describe your future user instance.
     * @param appid Universal identification, tenant id
     * @param uid Tenant know, retrieved from your main back-end
     * @see External
     */
    public static External.Builder external(String appid, String uid) {
        return new External.Builder(appid, uid);
    }

    /**
     * Allow you to create a builder to describe your future user instance.
     * @param appid Universal identification, tenant id
     * @param pin pin code of the user
     * @see SixDigits
     */
    public static SixDigits.Builder sixDigits(String appid, String pin) {
        return new SixDigits.Builder(appid, pin);
    }

    //----------------------------------------------------------------------------------------------
    // REGISTRATION BUSINESS FLOW
    //----------------------------------------------------------------------------------------------

    /**
     * Creates a user from the provided builder.
     * @throws IllegalArgumentException if [user] fails preconditions test.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    static <U extends User> U with(Builder<U, ?> builder) throws IllegalArgumentException {
        User user;

        // User
        if (builder == null)
            throw new IllegalArgumentException("[user] must not be null");

        // Common
        String appid = builder.appid();
        String displayName = builder.displayName();
        String hap = builder.hap();
        // Common fields are checked before the subtype branch, so a bad appid or display name is
        // reported first whatever the user form.
        if (!Input.APP_ID.isValid(appid)) throw new IllegalArgumentException(String.format("[appid] must be [%s] but is [%s]", Input.APP_ID, appid));
        if (!Input.DISPLAY_NAME.isValid(displayName)) throw new IllegalArgumentException(String.format("[displayName] must be [%s] but is [%s]", Input.DISPLAY_NAME, displayName));

        // Internal
        if (builder instanceof Internal.Builder) {
            String token = ((Internal.Builder) builder).token();
            if (!Input.TOKEN.isValid(token)) throw new IllegalArgumentException(String.format("[token] must be [%s] but is [%s]", Input.TOKEN, token));
            // The factory always wires the real JNI implementation; only direct constructor calls
            // can inject another one.
            user = new Internal(Native.JNI, appid, hap, token);
        }

        // External
        else if (builder instanceof External.Builder) {
            External.Builder externalUserBuilder = (External.Builder) builder;
            String uid = externalUserBuilder.uid();
            if (!Input.UID.isValid(uid)) throw new IllegalArgumentException(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
            String suffix = externalUserBuilder.suffix();
            if (!Input.SUFFIX.isValid(suffix)) throw new IllegalArgumentException(String.format("[suffix] must be [%s] but is [%s]", Input.SUFFIX, suffix));
            // The suffix is read again from the builder, not the checked local; both hold the same
            // value unless the builder changes between the reads.
            user = new External(Native.JNI, appid, hap, externalUserBuilder.uid(), externalUserBuilder.suffix());
        }

        // SixDigits
        else if (builder instanceof SixDigits.Builder) {
            SixDigits.Builder pinUserBuilder = (SixDigits.Builder) builder;
            String pin = pinUserBuilder.pin();
            if (!Input.PIN.isValid(pin)) throw new IllegalArgumentException(String.format("[pin] must be [%s] but is [%s]", Input.PIN, pin));
            String suffix = pinUserBuilder.suffix();
            if (!Input.SUFFIX.isValid(suffix)) throw new IllegalArgumentException(String.format("[suffix] must be [%s] but is [%s]", Input.SUFFIX, suffix));
            user = new SixDigits(Native.JNI, appid, hap, pinUserBuilder.pin(), pinUserBuilder.suffix());
        }

        // Other
        else
            throw new IllegalArgumentException(String.format("[%s] class is invalid for a user builder", builder.getClass().toString()));

        // Finalize
        user.displayName = builder.displayName();
        user.extras.putAll(builder.extras());
        return (U) user;
    }

    void onBind(Rtcc rtcc) {
        this.rtcc = rtcc;
    }

    @Nullable
    public Rtcc rtcc() {
        return rtcc;
    }

    /**
     * Unbinding also resets status, so an unbound user never reports REGISTERED.
     */
    void onUnbind() {
        rtcc = null;
        status = Status.NOT_REGISTERED;
    }

    /**
     * Status comes from registrationStatus, and the event carries the roster length; any code
     * other than 0, 1 or 2 leaves the status unchanged and still posts an event.
     */
    void handleRegistration(int registrationStatus, int rosterLength) {
        // 0: not registered, 1 and 2: registered
        if (registrationStatus == 0) {
            status = Status.NOT_REGISTERED;
        } else if (registrationStatus == 1 || registrationStatus == 2) {
            status = Status.REGISTERED;
        }
        // Events are posted only while bound; an unbound user updates its status silently.
        if (rtcc != null) rtcc.bus.post(new RegistrationEvent(status, rosterLength));
    }

    //----------------------------------------------------------------------------------------------
    // GETTERS
    //----------------------------------------------------------------------------------------------

    /**
     * Universal identifier.
     */
    @NonNull
    public String appid() {
        return appid;
    }

    /**
     * Human readable identifier, this is the name displayed to the other participants and those
     * whose registered to the same [appid].
     */
    @Nullable
    public String displayName() {
        return displayName;
    }

    /**
     * Registration state of this user.
     */
    @NonNull
    public Status status() {
        return status;
    }

    /**
     * HAP of this user.
     */
    @Nullable
    public String hap() {
        return hap;
    }

    /**
     * IP address of this user, if known.
     */
    @Nullable
    public String ip() {
        return ip;
    }

    void ip(@Nullable String ip) {
        this.ip = ip;
    }

    /**
     * Session identifier of this user.
     *
     * @return session id if available, null otherwise
     */
    @Nullable
    public String sid() {
        // Read from native code on each call instead of being cached, so the value follows the
        // current session.
        return nativeInterface.getSid();
    }

    /**
     * Mutable bundle holding informations for those whose do not fit in user.
     *
     * @return Never null object
     */
    @NonNull
    public Bundle extras() {
        return extras;
    }

    /**
     * Changes the display name and forwards it when connected.
     *
     * @param displayName Human readable identifier.
     */
    public void displayName(String displayName) {
        // The name is logged before it is validated, so rejected values also appear in logs.
        log.d("displayName(%s)", displayName);

        // Enforce limits
        if (!Input.DISPLAY_NAME.isValid(displayName)) {
            log.e("[displayName] must be [%s] but is [%s]", Input.DISPLAY_NAME, displayName);
            return;
        }

        this.displayName = displayName;

        // Native
        updateDisplayName();
    }

    /**
     * Sends the local name to native code only when bound and connected; otherwise it stays local
     * until this is called again.
     */
    void updateDisplayName() {
        // Connected
        if (!Preconditions.enforceRtcc(log, rtcc)) return;
        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;

        // Forward, null becomes an empty name
        nativeInterface.setDisplayName(displayName == null ? "" : displayName);
    }

    /** Implements user logic from internal logic. */
    @SuppressWarnings("unused")
    public static class Internal extends User {
        private final String token;

        /**
         * @param appid Universal identification, tenant id
         * @param token Delivered by tenant back-end when the end-user registered.
         */
        public Internal(@NonNull Native nativeInterface, @NonNull String appid, @Nullable String hap, String token) {
            super(nativeInterface, appid, hap);
            this.token = token;
        }

        @SuppressWarnings("NullableProblems")
        public String token() {
            return token;
        }

        @Override
        public String toString() {
            return "Internal{" +
                    "token='" + token + '\'' +
                    '}';
        }

        public static class Builder extends User.Builder<Internal, Internal.Builder> {
            protected final String token;

            public Builder(String appid, String token) {
                super(appid);
                this.token = token;
            }

            public final String token() {
                return token;
            }

            @Override
            public String toString() {
                return "Builder-Internal{" +
                        "appid='" + appid + '\'' +
                        ", token='" + token + '\'' +
                        ", displayName='" + displayName + '\'' +
                        ", extras=" + extras +
                        '}';
            }
        }
    }

    /**
     * Implements user logic from external logic. See  {@link External.Builder} to build instances.
     */
    public static class External extends User {
        private final String uid;
        private final String suffix;

        /**
         * @param appid Universal identification, tenant id
         * @param uid Tenant know, retrieved from your main back-end
         * @param suffix Lets you instantiate multiple devices for a same user.
         *               A random one is generated by the builder unless you set it.
         */
        public External(@NonNull Native nativeInterface, @NonNull String appid, @Nullable String hap, String uid, String suffix) {
            super(nativeInterface, appid, hap);
            this.uid = uid;
            this.suffix = suffix;
        }

        @SuppressWarnings("unused")
        public String uid() {
            return uid;
        }

        @SuppressWarnings("unused")
        public String suffix() {
            return suffix;
        }

        @Override
        public String toString() {
            return "External{" +
                    "uid='" + uid + '\'' +
                    ", suffix='" + suffix + '\'' +
                    '}';
        }

        public static class Builder extends User.Builder<External, External.Builder> {
            protected final String uid;
            protected String suffix;

            public Builder(String appid, String uid) {
                super(appid);
                this.uid = uid;
                // Each builder starts with a fresh random suffix, so two devices of one uid differ
                // unless the caller sets the same suffix.
                suffix = User.generateRandomSuffix();
            }

            public final String uid() {
                return uid;
            }

            public final String suffix() {
                return suffix;
            }

            public final External.Builder suffix(String suffix) {
                this.suffix = suffix;
                return this;
            }

            @Override
            public String toString() {
                return "Builder-External{" +
                        "appid='" + appid + '\'' +
                        ", uid='" + uid + '\'' +
                        ", suffix='" + suffix + '\'' +
                        ", displayName='" + displayName + '\'' +
                        ", extras=" + extras +
                        '}';
            }
        }
    }

    /**
     * Implements user logic from a pin code.
     *
     * See  {@link SixDigits.Builder} to build instances.
     */
    public static class SixDigits extends User {
        private final String pin;
        private final String suffix;

        /**
         * @param appid Universal identification, tenant id
         * @param pin pin code of the user
         * @param suffix Lets you instantiate multiple devices for a same user.
         *               A random one is generated by the builder unless you set it.
         */
        public SixDigits(@NonNull Native nativeInterface, @NonNull String appid, @Nullable String hap, String pin, String suffix) {
            super(nativeInterface, appid, hap);
            this.pin = pin;
            this.suffix = suffix;
        }

        public String pin() {
            return pin;
        }

        public String suffix() {
            return suffix;
        }

        @Override
        public String toString() {
            return "SixDigits{" +
                    "pin='" + pin + '\'' +
                    ", suffix='" + suffix + '\'' +
                    '}';
        }

        public static class Builder extends User.Builder<SixDigits, SixDigits.Builder> {
            protected final String pin;
            protected String suffix;

            public Builder(String appid, String pin) {
                super(appid);
                this.pin = pin;
                // Same default as External: a random suffix unless the caller sets one.
                suffix = User.generateRandomSuffix();
            }

            public final String pin() {
                return pin;
            }

            public final String suffix() {
                return suffix;
            }

            public final SixDigits.Builder suffix(String suffix) {
                this.suffix = suffix;
                return this;
            }

            @Override
            public String toString() {
                return "Builder-SixDigits{" +
                        "appid='" + appid + '\'' +
                        ", pin='" + pin + '\'' +
                        ", suffix='" + suffix + '\'' +
                        ", displayName='" + displayName + '\'' +
                        ", extras=" + extras +
                        '}';
            }
        }
    }

    /**
     * User builder, it allows you to create you user by setting all the parameters and forwarding
     * them to the SDK.
     * @param <U> The user you are building
     * @param <B> The builder this builder is extending, CRTP
     */
    public static abstract class Builder<U extends User, B extends Builder<U, B>> {
        protected final String appid;
        protected String displayName;
        protected String hap;
        protected final Bundle extras = new Bundle();

        public Builder(String appid) {
            this.appid = appid;
        }

        @NonNull
        public final String appid() {
            return appid;
        }

        @Nullable
        public final String displayName() {
            return displayName;
        }

        @Nullable
        public final String hap() {
            return hap;
        }

        @NonNull
        public final Bundle extras() {
            return extras;
        }

        /**
         * Returns B, the concrete builder type, so subclass setters such as suffix() can follow in
         * the same chain.
         */
        @SuppressWarnings({"unchecked", "UnusedReturnValue"})
        public final B displayName(String displayName) {
            this.displayName = displayName;
            return (B) this;
        }

        @SuppressWarnings({"unchecked", "UnusedReturnValue"})
        public final B hap(String hap) {
            this.hap = hap;
            return (B) this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "appid='" + appid + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", extras=" + extras +
                    '}';
        }
    }

    /** Generates random string for the builder on initialization. */
    @SuppressLint("TrulyRandom")
    private static String generateRandomSuffix() {
        // 62 letters and digits; 16 picks give 62^16 possible suffixes.
        final String possibleCharacters = "0123456789azertyuiopqsdfghjklmwxcvbnAZERTYUIOPQSDFGHJKLMWXCVBN";
        final char[] chars = possibleCharacters.toCharArray();
        // SecureRandom keeps suffixes hard to guess; a new instance is created on each call.
        final SecureRandom random = new SecureRandom();
        final StringBuilder builder = new StringBuilder(16);
        for (int i = 0;i < 16; ++i)
            builder.append(chars[random.nextInt(chars.length)]);
        return builder.toString();
    }

    @Override
    abstract public String toString();
}

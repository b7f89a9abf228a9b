/*
 * Holds the data for one guest invite: the usecase, an optional reference, the recipient, the
 * display name, and a suffix generated when the object is made. The constructor is
 * package-private, so the three nested subclasses decide which fields are set. The SMS and e-mail
 * invites put the address in invitee, and the URL invite leaves invitee and display name null.
 */
package com.lanmezo.universal.agent.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.api.LanmeZoClient;

/**
 * An invite the agent sends to a guest, by SMS, e-mail or as a URL; each invite gets its own
 * 16-character suffix.
 */
public abstract class GuestInvite {

    @NonNull
    private final GuestUsecase usecase;
    @NonNull
    private final String suffix;
    @Nullable
    private final String reference;
    @Nullable
    private final String invitee;
    @Nullable
    private final String displayName;

    /**
     * The suffix is drawn here, so two invites built from the same arguments still get different
     * suffixes.
     */
    GuestInvite(@NonNull GuestUsecase usecase, @Nullable String reference, @Nullable String invitee, @Nullable String displayName) {
        this.usecase = usecase;
        this.suffix = LanmeZoClient.generateRandomSuffix();
        this.reference = reference;
        this.invitee = invitee;
        this.displayName = displayName;
    }

    @NonNull
    public GuestUsecase usecase() {
        return usecase;
    }

    @NonNull
    public String suffix() {
        return suffix;
    }

    @Nullable
    public String reference() {
        return reference;
    }

    /**
     * The phone number or e-mail address; null for a URL invite.
     */
    @Nullable
    public String invitee() {
        return invitee;
    }

    @Nullable
    public String displayName() {
        return displayName;
    }

    public static class SmsInvite extends GuestInvite {
        public SmsInvite(@NonNull GuestUsecase usecase, @Nullable String reference, @NonNull String phoneNumber, @Nullable String displayName) {
            super(usecase, reference, phoneNumber, displayName);
        }
    }

    public static class EmailInvite extends GuestInvite {
        public EmailInvite(@NonNull GuestUsecase usecase, @Nullable String reference, @NonNull String email, @Nullable String displayName) {
            super(usecase, reference, email, displayName);
        }
    }

    /**
     * It has no one to address, so only the usecase, the reference and the generated suffix are
     * set.
     */
    public static class UrlInvite extends GuestInvite {
        public UrlInvite(@NonNull GuestUsecase usecase, @Nullable String reference) {
            super(usecase, reference, null, null);
        }
    }
}

package com.belremex.qebase.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's consent to the terms of use (TOU) and the privacy policy (PP): the latest document
 * versions the consent service announced and the versions the user accepted at sign-in, both kept
 * in the app's shared preferences. A newer version than the accepted one means the documents were
 * updated, and the user must sign in (and consent) again.
 */
public class QeConsentHelper {
    public static final String TERMS_OF_USE = "TOU";
    public static final String PRIVACY_POLICY = "PP";

    private static final String TAG = "QeConsentHelper";
    /**
     * Key prefixes followed by the category, e.g. "consent_accepted_version_TOU".
     */
    private static final String LATEST = "consent_latest_version_";
    private static final String ACCEPTED = "consent_accepted_version_";

    private QeConsentHelper() {
    }

    public static QeConsentClientService getService(Context context) {
        return new QeConsentClientService(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    /**
     * Spanish documents for a Spanish device, English ones otherwise.
     */
    public static String getDocumentLanguage() {
        // Only the language is compared, so every Spanish locale gets Spanish documents.
        return "es".equals(Locale.getDefault().getLanguage())
                ? QeConsentClientService.DOCUMENT_LANGUAGE_SPANISH : QeConsentClientService.DOCUMENT_LANGUAGE_ENGLISH;
    }

    /**
     * True when a document the user accepted has a newer announced version. Nothing accepted yet
     * (no sign-in with consent) counts as not updated.
     */
    public static boolean isConsentOutdated(Context context) {
        return isOutdated(context, TERMS_OF_USE) || isOutdated(context, PRIVACY_POLICY);
    }

    private static boolean isOutdated(Context context, String category) {
        SharedPreferences sp = Utility.getSharedPreferences(context);
        String accepted = sp.getString(ACCEPTED + category, null);
        String latest = sp.getString(LATEST + category, null);
        // Any difference counts as outdated; the version strings are not ordered.
        return accepted != null && latest != null && !accepted.equals(latest);
    }

    /**
     * Asks the consent service for the latest TOU and PP versions and keeps them;
     * onSuccess(true) once both are known, onSuccess(false) on the first failure. onSuccess may be
     * null.
     */
    public static void checkLatestVersions(final Context context, final OnSuccess onSuccess) {
        // The application context keeps the network callbacks from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        final QeConsentClientService service = getService(appContext);
        final String language = getDocumentLanguage();
        // The PP version is asked only after the TOU answer, so one failure stops the chain and
        // onSuccess is called exactly once.
        service.getLatestTouDocumentVersion(language, new VersionCallback(appContext, TERMS_OF_USE, onSuccess) {
            @Override
            void next() {
                service.getLatestPpDocumentVersion(language, new VersionCallback(appContext, PRIVACY_POLICY, onSuccess) {
                    @Override
                    void next() {
                        if (onSuccess != null) {
                            onSuccess.success(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Consent of the signed-in claim's user to the latest TOU and PP: checks the versions, saves
     * the consent with the service, then records the versions as accepted.
     */
    public static void acceptLatestDocuments(final Context context, final String claimRefId, final String lastName,
                                             final QeSaveConsentCallback callback) {
        final Context appContext = context.getApplicationContext();
        checkLatestVersions(appContext, new OnSuccess() {
            @Override
            public void success(boolean isSuccessful) {
                if (!isSuccessful) {
                    // No request was made, so there is no response and the status is -1.
                    callback.onFailure(null, -1, new ConsentException("The consent document versions are unknown", null));
                    return;
                }
                final SharedPreferences sp = Utility.getSharedPreferences(appContext);
                final List<UserConsentDocument> documents = new ArrayList<>();
                for (String category : new String[]{TERMS_OF_USE, PRIVACY_POLICY}) {
                    UserConsentDocument document = new UserConsentDocument();
                    document.setConsentCategoryType(category);
                    // May be null when the service answered without a version and none was kept
                    // before.
                    document.setConsentDocumentVersion(sp.getString(LATEST + category, null));
                    document.setConsentDocumentLanguage(getDocumentLanguage());
                    documents.add(document);
                }
                getService(appContext).saveConsent(claimRefId, lastName, documents, new QeSaveConsentCallback() {
                    @Override
                    public void onSuccess() {
                        SharedPreferences.Editor editor = sp.edit();
                        // The versions count as accepted only after the service saved the consent.
                        for (UserConsentDocument document : documents) {
                            editor.putString(ACCEPTED + document.getConsentCategoryType(), document.getConsentDocumentVersion());
                        }
                        // commit writes at once, so isConsentOutdated sees the new versions as
                        // soon as the callback runs.
                        editor.commit();
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                        callback.onFailure(result, statusCode, t);
                    }
                });
            }
        });
    }

    private abstract static class VersionCallback implements QeConsentDocumentVersionCallback {
        private final Context context;
        private final String category;
        private final OnSuccess onSuccess;

        VersionCallback(Context context, String category, OnSuccess onSuccess) {
            this.context = context;
            this.category = category;
            this.onSuccess = onSuccess;
        }

        abstract void next();

        @Override
        public void onSuccess(String version) {
            // A null version keeps the one already stored and still lets the chain go on.
            if (version != null) {
                // Written before next(), so later steps read the new version.
                Utility.getSharedPreferences(context).edit().putString(LATEST + category, version).commit();
            }
            next();
        }

        @Override
        public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
            Log.w(TAG, "The latest " + category + " version is unknown (" + statusCode + ")", t);
            if (onSuccess != null) {
                onSuccess.success(false);
            }
        }
    }
}

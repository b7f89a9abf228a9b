/*
 * Serializable bean of three strings, each set and read unchanged. ConsentDocumentResponse uses
 * the same three names, so its category, version and language can be copied across field by field.
 */
package com.belremex.sdk.android.domain.consent;

/**
 * A consent document version the user accepted.
 */
public class UserConsentDocument implements java.io.Serializable {

    private String consentCategoryType;
    /**
     * Text, not a number, and kept exactly as set.
     */
    private String consentDocumentVersion;
    private String consentDocumentLanguage;

    public String getConsentCategoryType() {
        return consentCategoryType;
    }

    public void setConsentCategoryType(String consentCategoryType) {
        this.consentCategoryType = consentCategoryType;
    }

    public String getConsentDocumentVersion() {
        return consentDocumentVersion;
    }

    public void setConsentDocumentVersion(String consentDocumentVersion) {
        this.consentDocumentVersion = consentDocumentVersion;
    }

    public String getConsentDocumentLanguage() {
        return consentDocumentLanguage;
    }

    public void setConsentDocumentLanguage(String consentDocumentLanguage) {
        this.consentDocumentLanguage = consentDocumentLanguage;
    }
}

/*
 * Serializable bean of four strings, each returned exactly as it was set.
 */
package com.belremex.sdk.android.domain.consent;

/**
 * The latest consent document: its category, version, language and (when asked for) its text.
 */
public class ConsentDocumentResponse implements java.io.Serializable {

    private String consentCategoryType;
    /**
     * The version is text kept as received. UserConsentDocument has a field of the same name that
     * records which version was accepted.
     */
    private String consentDocumentVersion;
    private String consentDocumentLanguage;
    /**
     * Holds the document text only when the request asked for it, so it may stay null.
     */
    private String consentDocumentData;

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

    public String getConsentDocumentData() {
        return consentDocumentData;
    }

    public void setConsentDocumentData(String consentDocumentData) {
        this.consentDocumentData = consentDocumentData;
    }
}

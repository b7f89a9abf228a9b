/*
 * Serializable request bean of six strings, each set and read through its own getter and setter
 * with no validation. Codes such as the category or the Y flag travel as plain text, and nothing
 * here checks them.
 */
package com.belremex.sdk.android.domain.consent;

/**
 * Asks for the latest consent document of a category (TOU, PP) in a language; retrieveDocument Y also brings its text.
 */
public class ConsentDocumentRequest implements java.io.Serializable {

    private String consentCategoryType;
    /**
     * A string flag, not a boolean: the value Y asks for the document text as well as its details.
     */
    private String retrieveDocument;
    private String consentDocumentLanguage;
    /**
     * The application, channel and company fields identify the caller and are stored exactly as
     * given.
     */
    private String applicationId;
    private String channelType;
    private String companyCode;

    public String getConsentCategoryType() {
        return consentCategoryType;
    }

    public void setConsentCategoryType(String consentCategoryType) {
        this.consentCategoryType = consentCategoryType;
    }

    public String getRetrieveDocument() {
        return retrieveDocument;
    }

    public void setRetrieveDocument(String retrieveDocument) {
        this.retrieveDocument = retrieveDocument;
    }

    public String getConsentDocumentLanguage() {
        return consentDocumentLanguage;
    }

    public void setConsentDocumentLanguage(String consentDocumentLanguage) {
        this.consentDocumentLanguage = consentDocumentLanguage;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
}

/*
 * Serializable bean that pairs the caller's application, channel and company with a claim
 * reference, the consenting user's last name and the accepted documents. The getters and setters
 * store and return values as given.
 */
package com.belremex.sdk.android.domain.consent;

import java.io.Serializable;
import java.util.List;

/**
 * Records the documents a claim's user consented to.
 */
public class SaveConsentRequest implements Serializable {

    private String applicationId;
    private String channelType;
    private String companyCode;
    /**
     * refType and custRefId are kept as plain strings, and nothing here checks them.
     */
    private String refType;
    private String custRefId;
    private String consentUserLastName;
    /**
     * The list reference is stored and returned as is, not copied, so changes made through the
     * getter change this request. It may be null or empty.
     */
    private List<UserConsentDocument> userConsentDocument;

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

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getCustRefId() {
        return custRefId;
    }

    public void setCustRefId(String custRefId) {
        this.custRefId = custRefId;
    }

    public String getConsentUserLastName() {
        return consentUserLastName;
    }

    public void setConsentUserLastName(String consentUserLastName) {
        this.consentUserLastName = consentUserLastName;
    }

    public List<UserConsentDocument> getUserConsentDocument() {
        return userConsentDocument;
    }

    public void setUserConsentDocument(List<UserConsentDocument> userConsentDocument) {
        this.userConsentDocument = userConsentDocument;
    }
}

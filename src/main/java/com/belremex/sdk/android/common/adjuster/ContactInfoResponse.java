/*
 * Serializable holder of an adjuster's name, phone and email, filled from claim info by its static
 * factory.
 */
package com.belremex.sdk.android.common.adjuster;

/**
 * How to reach the claim's adjuster.
 */
public class ContactInfoResponse implements java.io.Serializable {

    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The adjuster's contact from the claim info; null without claim info.
     */
    public static ContactInfoResponse getContactInfoResponse(com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse claimInfo) {
        if (claimInfo == null) {
            return null;
        }
        // Each field is copied as given, so any of them may be null even when the claim info is
        // present; each call builds a new object.
        ContactInfoResponse contact = new ContactInfoResponse();
        contact.setName(claimInfo.getAdjusterName());
        contact.setPhone(claimInfo.getAdjusterPhone());
        contact.setEmail(claimInfo.getAdjusterEmail());
        return contact;
    }
}

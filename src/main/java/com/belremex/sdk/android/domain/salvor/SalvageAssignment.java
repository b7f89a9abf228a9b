/*
 * Plain bean of three strings with getters and setters. Unlike most beans in these files, it does
 * not implement Serializable.
 */
package com.belremex.sdk.android.domain.salvor;

/**
 * The assignment of the claim's vehicle to a shop.
 */
public class SalvageAssignment {

    private String assignmentId;
    private String shopName;
    /**
     * Free text, and nothing here limits its values.
     */
    private String status;

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

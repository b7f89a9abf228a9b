/*
 * Plain serializable bean of nine strings. Each getter returns exactly what its setter stored,
 * with no checks or conversion, so any field may be null until it is set.
 */
package com.belremex.sdk.android.domain.claiminfo;

/**
 * What the claims server tells of a claim at logon: the claim, its vehicle and its adjuster.
 */
public class ClaimInfoResponse implements java.io.Serializable {

    /**
     * Kept as text like every other field, and nothing here checks its format.
     */
    private String claimReferenceId;
    private String lastName;
    /**
     * The year is held as a string, so any parsing into a number is up to the caller.
     */
    private String vehicleYear;
    private String vehicleMake;
    private String vehicleModel;
    private String vin;
    /**
     * The adjuster's name, phone and email are stored as given, and empty or null values pass
     * through unchanged.
     */
    private String adjusterName;
    private String adjusterPhone;
    private String adjusterEmail;

    public String getClaimReferenceId() {
        return claimReferenceId;
    }

    public void setClaimReferenceId(String claimReferenceId) {
        this.claimReferenceId = claimReferenceId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getAdjusterName() {
        return adjusterName;
    }

    public void setAdjusterName(String adjusterName) {
        this.adjusterName = adjusterName;
    }

    public String getAdjusterPhone() {
        return adjusterPhone;
    }

    public void setAdjusterPhone(String adjusterPhone) {
        this.adjusterPhone = adjusterPhone;
    }

    public String getAdjusterEmail() {
        return adjusterEmail;
    }

    public void setAdjusterEmail(String adjusterEmail) {
        this.adjusterEmail = adjusterEmail;
    }
}

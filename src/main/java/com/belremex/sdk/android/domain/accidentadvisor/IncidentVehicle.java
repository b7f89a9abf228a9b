/*
 * Serializable bean describing one vehicle in an incident, with identifiers, description, plate,
 * odometer, damage and flag fields, and record bookkeeping fields. Every accessor is a plain get
 * or set with no validation, conversion or copying. Values keep whatever form the caller or
 * deserializer supplies.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's members. Adding,
 * removing or retyping a field changes it, and vehicles serialized earlier then fail to load.
 */
public class IncidentVehicle implements Serializable {

    /**
     * Boxed ids are null until set, so unboxing one into an int without a check throws
     * NullPointerException.
     */
    private Integer incidentVehicleId;

    private Integer incidentId;

    private String vin;

    private String vehicleOwner;

    private String vehicleMake;

    private String vehicleModel;

    /**
     * The year is text, not a number, so comparisons are by string: "999" sorts after "2018".
     */
    private String vehicleYear;

    private String vehicleType;

    private String licensePlateNumber;

    /**
     * Stored as text, with no unit and no numeric check.
     */
    private String vehicleOdometer;

    private String licPlateStCd;

    /**
     * drivblFlg, totLossFlg, primaryVehicleFlg and airBagDeployedFlg are Strings, so this class
     * fixes no true/false encoding and null means not supplied.
     */
    private String drivblFlg;

    private String totLossFlg;

    private String severity;

    /**
     * Impact points are boxed Integers with no range check; null marks a point that was not set.
     */
    private Integer primaryImpactPoint;

    private Integer secondaryImpactPoint;

    private String primaryVehicleFlg;

    private String airBagDeployedFlg;

    private String userId;

    private String applId;

    /**
     * recDt and modifidDt are plain text, not parsed dates, so no format is enforced.
     */
    private String recDt;

    private String modifidDt;

    private String lockId;

    /**
     * Person count held as text; nothing here parses it or checks it against other data.
     */
    private String numOfPrsn;

    public Integer getIncidentVehicleId() {
        return incidentVehicleId;
    }

    public void setIncidentVehicleId(Integer incidentVehicleId) {
        this.incidentVehicleId = incidentVehicleId;
    }

    public Integer getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(Integer incidentId) {
        this.incidentId = incidentId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVehicleOwner() {
        return vehicleOwner;
    }

    public void setVehicleOwner(String vehicleOwner) {
        this.vehicleOwner = vehicleOwner;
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

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public String getVehicleOdometer() {
        return vehicleOdometer;
    }

    public void setVehicleOdometer(String vehicleOdometer) {
        this.vehicleOdometer = vehicleOdometer;
    }

    public String getLicPlateStCd() {
        return licPlateStCd;
    }

    public void setLicPlateStCd(String licPlateStCd) {
        this.licPlateStCd = licPlateStCd;
    }

    public String getDrivblFlg() {
        return drivblFlg;
    }

    public void setDrivblFlg(String drivblFlg) {
        this.drivblFlg = drivblFlg;
    }

    public String getTotLossFlg() {
        return totLossFlg;
    }

    public void setTotLossFlg(String totLossFlg) {
        this.totLossFlg = totLossFlg;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public Integer getPrimaryImpactPoint() {
        return primaryImpactPoint;
    }

    public void setPrimaryImpactPoint(Integer primaryImpactPoint) {
        this.primaryImpactPoint = primaryImpactPoint;
    }

    public Integer getSecondaryImpactPoint() {
        return secondaryImpactPoint;
    }

    public void setSecondaryImpactPoint(Integer secondaryImpactPoint) {
        this.secondaryImpactPoint = secondaryImpactPoint;
    }

    public String getPrimaryVehicleFlg() {
        return primaryVehicleFlg;
    }

    public void setPrimaryVehicleFlg(String primaryVehicleFlg) {
        this.primaryVehicleFlg = primaryVehicleFlg;
    }

    public String getAirBagDeployedFlg() {
        return airBagDeployedFlg;
    }

    public void setAirBagDeployedFlg(String airBagDeployedFlg) {
        this.airBagDeployedFlg = airBagDeployedFlg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApplId() {
        return applId;
    }

    public void setApplId(String applId) {
        this.applId = applId;
    }

    public String getRecDt() {
        return recDt;
    }

    public void setRecDt(String recDt) {
        this.recDt = recDt;
    }

    public String getModifidDt() {
        return modifidDt;
    }

    public void setModifidDt(String modifidDt) {
        this.modifidDt = modifidDt;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getNumOfPrsn() {
        return numOfPrsn;
    }

    public void setNumOfPrsn(String numOfPrsn) {
        this.numOfPrsn = numOfPrsn;
    }
}

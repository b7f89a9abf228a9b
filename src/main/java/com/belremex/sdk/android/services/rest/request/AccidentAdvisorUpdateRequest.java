package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * AccidentAdvisorUpdateRequest object.
 */
public class AccidentAdvisorUpdateRequest implements Serializable {

    /**
     * Defaults to 0 rather than null. The setter can still set it to null.
     */
    private Integer incidentId = 0;

    private String insuranceCompanyCd;

    private String insuranceCompanyName;

    private String oemCompanyCd;

    private String oemCompanyName;

    private String subsidiaryCompanyCd;

    private String incidentState;

    private String incidentPostalCode;

    /**
     * Latitude and longitude are primitives, so they read as 0.0 when never set.
     */
    private double latitude;

    private double longitude;

    private String incidentStatus;

    private String claimRefID;

    private String incCustRefID;

    /**
     * This flag is kept as free-form text. The class does not check its value.
     */
    private String intentToFileFlg;

    /**
     * The vehicle count is stored as a String. Nothing here parses it.
     */
    private String numOfVeh;

    private String incidentComments;

    /**
     * Holds extra keys beyond the named fields. It is never null, but the getter returns the live
     * map itself, not a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The incidentId
     */
    public Integer getIncidentId() {
        return incidentId;
    }

    /**
     * @param incidentId The incidentId
     */
    public void setIncidentId(Integer incidentId) {
        this.incidentId = incidentId;
    }

    /**
     * @return The insuranceCompanyCd
     */
    public String getInsuranceCompanyCd() {
        return insuranceCompanyCd;
    }

    /**
     * @param insuranceCompanyCd The insuranceCompanyCd
     */
    public void setInsuranceCompanyCd(String insuranceCompanyCd) {
        this.insuranceCompanyCd = insuranceCompanyCd;
    }

    /**
     * @return The insuranceCompanyName
     */
    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    /**
     * @param insuranceCompanyName The insuranceCompanyName
     */
    public void setInsuranceCompanyName(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    /**
     * @return The oemCompanyCd
     */
    public String getOemCompanyCd() {
        return oemCompanyCd;
    }

    /**
     * @param oemCompanyCd The oemCompanyCd
     */
    public void setOemCompanyCd(String oemCompanyCd) {
        this.oemCompanyCd = oemCompanyCd;
    }

    /**
     * @return The oemCompanyName
     */
    public String getOemCompanyName() {
        return oemCompanyName;
    }

    /**
     * @param oemCompanyName The oemCompanyName
     */
    public void setOemCompanyName(String oemCompanyName) {
        this.oemCompanyName = oemCompanyName;
    }

    /**
     * @return The subsidiaryCompanyCd
     */
    public String getSubsidiaryCompanyCd() {
        return subsidiaryCompanyCd;
    }

    /**
     * @param subsidiaryCompanyCd The subsidiaryCompanyCd
     */
    public void setSubsidiaryCompanyCd(String subsidiaryCompanyCd) {
        this.subsidiaryCompanyCd = subsidiaryCompanyCd;
    }

    /**
     * @return The incidentState
     */
    public String getIncidentState() {
        return incidentState;
    }

    /**
     * @param incidentState The incidentState
     */
    public void setIncidentState(String incidentState) {
        this.incidentState = incidentState;
    }

    /**
     * @return The incidentPostalCode
     */
    public String getIncidentPostalCode() {
        return incidentPostalCode;
    }

    /**
     * @param incidentPostalCode The incidentPostalCode
     */
    public void setIncidentPostalCode(String incidentPostalCode) {
        this.incidentPostalCode = incidentPostalCode;
    }

    /**
     * @return The latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return The incidentStatus
     */
    public String getIncidentStatus() {
        return incidentStatus;
    }

    /**
     * @param incidentStatus The incidentStatus
     */
    public void setIncidentStatus(String incidentStatus) {
        this.incidentStatus = incidentStatus;
    }

    /**
     * @return The claimRefID
     */
    public String getClaimRefID() {
        return claimRefID;
    }

    /**
     * @param claimRefID The claimRefID
     */
    public void setClaimRefID(String claimRefID) {
        this.claimRefID = claimRefID;
    }

    /**
     * @return The incCustRefID
     */
    public String getIncCustRefID() {
        return incCustRefID;
    }

    /**
     * @param incCustRefID The incCustRefID
     */
    public void setIncCustRefID(String incCustRefID) {
        this.incCustRefID = incCustRefID;
    }

    /**
     * @return The intentToFileFlg
     */
    public String getIntentToFileFlg() {
        return intentToFileFlg;
    }

    /**
     * @param intentToFileFlg The intentToFileFlg
     */
    public void setIntentToFileFlg(String intentToFileFlg) {
        this.intentToFileFlg = intentToFileFlg;
    }

    /**
     * @return The numOfVeh
     */
    public String getNumOfVeh() {
        return numOfVeh;
    }

    /**
     * @param numOfVeh The numOfVeh
     */
    public void setNumOfVeh(String numOfVeh) {
        this.numOfVeh = numOfVeh;
    }

    /**
     * @return The incidentComments
     */
    public String getIncidentComments() {
        return incidentComments;
    }

    /**
     * @param incidentComments The IncidentComments
     */
    public void setIncidentComments(String incidentComments) {
        this.incidentComments = incidentComments;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Putting an existing name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}

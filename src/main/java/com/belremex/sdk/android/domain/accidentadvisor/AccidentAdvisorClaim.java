/*
 * Serializable data holder for one incident claim, with scalar incident, location and reference
 * fields, a nested crash record, and lists of people, vehicles and blobs. Each getter returns the
 * stored field and each setter replaces it, with no validation or copying. For Java serialization
 * to succeed, the nested crash object and every list element must also be Serializable;
 * IncidentVehicle and IncidentBlob are.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Any change to
 * its members changes that id and makes previously serialized claims unreadable.
 */
public class AccidentAdvisorClaim implements Serializable {

   /**
    * Boxed Integer, so it is null until set, unlike incidentDate.
    */
   private Integer incidentId;

   private String incidentType;

   private String insuranceCompanyName;

   private String oemCompanyName;

   private String subsidiaryCompanyCd;

   /**
    * Primitive long: it reads as 0 when never set and cannot hold null, so here 0 and an unset
    * date look the same.
    */
   private long incidentDate;

   private String incidentState;

   private String incidentPostalCode;

   /**
    * Latitude and longitude are boxed and stay null when no position is set; nothing here checks
    * their ranges.
    */
   private Double latitude;

   private Double longitude;

   private String incidentStatus;

   private String claimRefID;

   private String incCustRefID;

   private String intentToFileFlg;

   /**
    * Held as text; this class does no numeric parsing and does not compare it with the size of the
    * vehicle list.
    */
   private String numOfVeh;

   private String incidentComments;

   private String brand;

   private IncidentCrash incidentCrash;

   /**
    * The three lists start as null, not empty, so callers must check for null before iterating.
    */
   private List<IncidentPerson> incidentPerson = null;

   private List<IncidentVehicle> incidentVehicle = null;

   private List<IncidentBlob> incidentBlob = null;

   public Integer getIncidentId() {
      return incidentId;
   }

   public void setIncidentId(Integer incidentId) {
      this.incidentId = incidentId;
   }

   public String getIncidentType() {
      return incidentType;
   }

   public void setIncidentType(String incidentType) {
      this.incidentType = incidentType;
   }

   public String getInsuranceCompanyName() {
      return insuranceCompanyName;
   }

   public void setInsuranceCompanyName(String insuranceCompanyName) {
      this.insuranceCompanyName = insuranceCompanyName;
   }

   public String getOemCompanyName() {
      return oemCompanyName;
   }

   public void setOemCompanyName(String oemCompanyName) {
      this.oemCompanyName = oemCompanyName;
   }

   public String getSubsidiaryCompanyCd() {
      return subsidiaryCompanyCd;
   }

   public void setSubsidiaryCompanyCd(String subsidiaryCompanyCd) {
      this.subsidiaryCompanyCd = subsidiaryCompanyCd;
   }

   public long getIncidentDate() {
      return incidentDate;
   }

   public void setIncidentDate(long incidentDate) {
      this.incidentDate = incidentDate;
   }

   public String getIncidentState() {
      return incidentState;
   }

   public void setIncidentState(String incidentState) {
      this.incidentState = incidentState;
   }

   public String getIncidentPostalCode() {
      return incidentPostalCode;
   }

   public void setIncidentPostalCode(String incidentPostalCode) {
      this.incidentPostalCode = incidentPostalCode;
   }

   public Double getLatitude() {
      return latitude;
   }

   public void setLatitude(Double latitude) {
      this.latitude = latitude;
   }

   public Double getLongitude() {
      return longitude;
   }

   public void setLongitude(Double longitude) {
      this.longitude = longitude;
   }

   public String getIncidentStatus() {
      return incidentStatus;
   }

   public void setIncidentStatus(String incidentStatus) {
      this.incidentStatus = incidentStatus;
   }

   public String getClaimRefID() {
      return claimRefID;
   }

   public void setClaimRefID(String claimRefID) {
      this.claimRefID = claimRefID;
   }

   public String getIncCustRefID() {
      return incCustRefID;
   }

   public void setIncCustRefID(String incCustRefID) {
      this.incCustRefID = incCustRefID;
   }

   public String getIntentToFileFlg() {
      return intentToFileFlg;
   }

   public void setIntentToFileFlg(String intentToFileFlg) {
      this.intentToFileFlg = intentToFileFlg;
   }

   public String getNumOfVeh() {
      return numOfVeh;
   }

   public void setNumOfVeh(String numOfVeh) {
      this.numOfVeh = numOfVeh;
   }

   public String getIncidentComments() {
      return incidentComments;
   }

   public void setIncidentComments(String incidentComments) {
      this.incidentComments = incidentComments;
   }

   /**
    * Declared to return Object although the field is a String, so callers must cast to use it as
    * text.
    */
   public Object getBrand() {
      return brand;
   }

   public void setBrand(String brand) {
      this.brand = brand;
   }

   public IncidentCrash getIncidentCrash() {
      return incidentCrash;
   }

   public void setIncidentCrash(IncidentCrash incidentCrash) {
      this.incidentCrash = incidentCrash;
   }

   /**
    * Returns the stored list itself, so changes made through it alter this claim's list.
    */
   public List<IncidentPerson> getIncidentPerson() {
      return incidentPerson;
   }

   public void setIncidentPerson(List<IncidentPerson> incidentPerson) {
      this.incidentPerson = incidentPerson;
   }

   public List<IncidentVehicle> getIncidentVehicle() {
      return incidentVehicle;
   }

   public void setIncidentVehicle(List<IncidentVehicle> incidentVehicle) {
      this.incidentVehicle = incidentVehicle;
   }

   public List<IncidentBlob> getIncidentBlob() {
      return incidentBlob;
   }

   public void setIncidentBlob(List<IncidentBlob> incidentBlob) {
      this.incidentBlob = incidentBlob;
   }

}

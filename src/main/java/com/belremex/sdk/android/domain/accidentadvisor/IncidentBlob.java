/*
 * Serializable record of one file attached to an incident. It pairs the file's ids and file type
 * with storage keys, metadata and content for both the file and its thumbnail. Accessors store and
 * return values unchanged, with no checks.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

public class IncidentBlob implements Serializable {

   /**
    * An explicit serial id keeps previously serialized blobs readable after compatible class
    * changes, as long as this value stays the same.
    */
   private static final long serialVersionUID = -8952115615163361413L;

   private Integer incidentBlobId;

   private Integer incidentId;

   /**
    * Typed as Object, so any value can be held, but serialization fails with
    * NotSerializableException if the stored value is not Serializable. The same applies to every
    * other Object field here.
    */
   private Object incidentVehicleId;

   /**
    * Boxed Integer code that is null when unset; the class defines no meaning or range for its
    * values.
    */
   private Integer fileType;

   private Object blobMetaData;

   private Object externalStorageKey;

   private Object thumbnailExternalStorageKey;

   private Object blob;

   private Object thumbnailBlob;

   private Object userId;

   private Object applId;

   public Integer getIncidentBlobId() {
      return incidentBlobId;
   }

   public void setIncidentBlobId(Integer incidentBlobId) {
      this.incidentBlobId = incidentBlobId;
   }

   public Integer getIncidentId() {
      return incidentId;
   }

   public void setIncidentId(Integer incidentId) {
      this.incidentId = incidentId;
   }

   public Object getIncidentVehicleId() {
      return incidentVehicleId;
   }

   public void setIncidentVehicleId(Object incidentVehicleId) {
      this.incidentVehicleId = incidentVehicleId;
   }

   public Integer getFileType() {
      return fileType;
   }

   public void setFileType(Integer fileType) {
      this.fileType = fileType;
   }

   public Object getBlobMetaData() {
      return blobMetaData;
   }

   public void setBlobMetaData(Object blobMetaData) {
      this.blobMetaData = blobMetaData;
   }

   public Object getExternalStorageKey() {
      return externalStorageKey;
   }

   public void setExternalStorageKey(Object externalStorageKey) {
      this.externalStorageKey = externalStorageKey;
   }

   public Object getThumbnailExternalStorageKey() {
      return thumbnailExternalStorageKey;
   }

   public void setThumbnailExternalStorageKey(Object thumbnailExternalStorageKey) {
      this.thumbnailExternalStorageKey = thumbnailExternalStorageKey;
   }

   public Object getBlob() {
      return blob;
   }

   public void setBlob(Object blob) {
      this.blob = blob;
   }

   public Object getThumbnailBlob() {
      return thumbnailBlob;
   }

   public void setThumbnailBlob(Object thumbnailBlob) {
      this.thumbnailBlob = thumbnailBlob;
   }

   public Object getUserId() {
      return userId;
   }

   public void setUserId(Object userId) {
      this.userId = userId;
   }

   public Object getApplId() {
      return applId;
   }

   public void setApplId(Object applId) {
      this.applId = applId;
   }

}

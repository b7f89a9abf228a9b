package com.belremex.sdk.android.domain.assignment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB reads and writes the annotated fields directly and never calls the
 * getters or setters, so the lazy list creation in the list getters does not run during
 * marshalling. The propOrder fixes the order of child elements in the output XML. It must name
 * every mapped field exactly once. If a field is added or renamed without updating this list, JAXB
 * rejects the class when the context is built. The empty type name makes this an anonymous type
 * under the Vehicle root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"identificationNumber", "licensePlateNumber", "stateofRegistration", "licensePlateExpirationDate", "modelYear", "makeCode", "makeDescription", "model", "vehicleUsage", "bodyStyle", "externalColor", "internalColor", "conditionCode", "engineSize", "productionDate", "priorDamageText", "damageMemoText", "impactNotes", "vehicleMemoText", "drivableFlag", "airbagDeployedFlag", "severity", "intentToRepair", "totalLossFlag", "garagedZip", "vehicleLocation", "impactPoint", "interiorCode", "moldingCode", "stripeCode", "toneIndicator", "trimCode", "trimColor", "paintStageIndicator", "paintDetail", "options"})
@XmlRootElement(name = "Vehicle")
public class Vehicle {

    // Every reference-typed field here is optional in practice. A null field is simply left out of
    // the marshalled XML rather than written as an empty element.
    @XmlElement(name = "IdentificationNumber")
    protected String identificationNumber;
    @XmlElement(name = "LicensePlateNumber")
    protected String licensePlateNumber;
    // This takes a StateCodeType rather than a plain string, so the element's content is shaped by
    // that type.
    @XmlElement(name = "StateofRegistration")
    protected StateCodeType stateofRegistration;
    // The Calendar is converted through Adapter2 to and from a string on the XML side. The schema
    // type is date, so only the date part is meant to appear in the element. Any change to date
    // handling belongs in Adapter2, not here.
    @XmlElement(name = "LicensePlateExpirationDate", type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Calendar licensePlateExpirationDate;
    // The Integer wrapper lets a missing year stay null and be omitted. A primitive int would
    // always be written, with 0 as its default.
    @XmlElement(name = "ModelYear")
    protected Integer modelYear;
    @XmlElement(name = "MakeCode")
    protected String makeCode;
    @XmlElement(name = "MakeDescription")
    protected String makeDescription;
    @XmlElement(name = "Model")
    protected String model;
    @XmlElement(name = "VehicleUsage")
    protected VehicleUsage vehicleUsage;
    @XmlElement(name = "BodyStyle")
    protected String bodyStyle;
    @XmlElement(name = "ExternalColor")
    protected String externalColor;
    @XmlElement(name = "InternalColor")
    protected String internalColor;
    @XmlElement(name = "ConditionCode")
    protected ConditionCode conditionCode;
    @XmlElement(name = "EngineSize")
    protected String engineSize;
    // This uses the same string adapter and date schema type as LicensePlateExpirationDate, so
    // both dates share one format.
    @XmlElement(name = "ProductionDate", type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Calendar productionDate;
    @XmlElement(name = "PriorDamageText")
    protected String priorDamageText;
    @XmlElement(name = "DamageMemoText")
    protected String damageMemoText;
    @XmlElement(name = "ImpactNotes")
    protected String impactNotes;
    @XmlElement(name = "VehicleMemoText")
    protected String vehicleMemoText;
    @XmlElement(name = "DrivableFlag")
    protected DrivableFlag drivableFlag;
    @XmlElement(name = "AirbagDeployedFlag")
    protected AirbagDeployedFlag airbagDeployedFlag;
    // Severity is an Integer, so an unset value is omitted rather than sent as 0.
    @XmlElement(name = "Severity")
    protected Integer severity;
    @XmlElement(name = "IntentToRepair")
    protected IntentToRepair intentToRepair;
    @XmlElement(name = "TotalLossFlag")
    protected TotalLossFlag totalLossFlag;
    @XmlElement(name = "GaragedZip")
    protected ZipType garagedZip;
    @XmlElement(name = "VehicleLocation")
    protected VehicleLocation vehicleLocation;
    // This list has no setter. Callers fill it through getImpactPoint(). A null list and an empty
    // list both produce no ImpactPoint elements.
    @XmlElement(name = "ImpactPoint")
    protected List<ImpactPoint> impactPoint;
    @XmlElement(name = "InteriorCode")
    protected String interiorCode;
    @XmlElement(name = "MoldingCode")
    protected String moldingCode;
    @XmlElement(name = "StripeCode")
    protected String stripeCode;
    // ToneIndicator is an Integer, and null leaves the element out.
    @XmlElement(name = "ToneIndicator")
    protected Integer toneIndicator;
    @XmlElement(name = "TrimCode")
    protected String trimCode;
    @XmlElement(name = "TrimColor")
    protected String trimColor;
    // PaintStageIndicator is an Integer, and null leaves the element out.
    @XmlElement(name = "PaintStageIndicator")
    protected Integer paintStageIndicator;
    // This list has no setter. Entries are added through getPaintDetail(), and each entry becomes
    // one repeated PaintDetail element.
    @XmlElement(name = "PaintDetail")
    protected List<PaintDetail> paintDetail;
    // A present Options with an empty list still writes an empty Options element. Leave this field
    // null to omit the element altogether.
    @XmlElement(name = "Options")
    protected Options options;

    /**
     * Gets the IdentificationNumber. 
     * 
     * @return the IdentificationNumber
     */
    public String getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * Sets the IdentificationNumber.
     *
     * @param vin the IdentificationNumber.
     */

    public void setIdentificationNumber(String vin) {
        // The given string is stored as is, with no format or length check.
        this.identificationNumber = vin;
    }

    /**
     * Gets the LicensePlateNumber. 
     * 
     * @return the LicensePlateNumber
     */
    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    /**
     * Sets the LicensePlateNumber.
     *
     * @param licensePlateNumber the LicensePlateNumber.
     */
    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    /**
     * Gets the StateofRegistration.
     *
     * @return a {@link com.belremex.sdk.android.domain.assignment.StateCodeType} object.
     */
    public StateCodeType getStateofRegistration() {
        return stateofRegistration;
    }

    /**
     * Sets the StateofRegistration.
     *
     * @param value a {@link com.belremex.sdk.android.domain.assignment.StateCodeType} object.
     */
    public void setStateofRegistration(StateCodeType value) {
        this.stateofRegistration = value;
    }

    /**
     * Gets the LicensePlateExpirationDate.
     * 
     * @return the LicensePlateExpirationDate
     */
    public Calendar getLicensePlateExpirationDate() {
        return licensePlateExpirationDate;
    }

    /**
     * Sets the LicensePlateExpirationDate.
     *
     * @param expirationDate the LicensePlateExpirationDate.
     */

    public void setLicensePlateExpirationDate(Calendar expirationDate) {
        // The Calendar reference is stored without copying. Later changes to the caller's object
        // change this vehicle's date too.
        this.licensePlateExpirationDate = expirationDate;
    }

    /**
     * Gets the ModelYear.
     * 
     * @return the ModelYear.
     */
    public Integer getModelYear() {
        return modelYear;
    }

    /**
     * Sets the ModelYear.
     *
     * @param year the ModelYear.
     */
    public void setModelYear(Integer year) {
        this.modelYear = year;
    }

    /**
     * Gets the MakeCode.
     * 
     * @return the MakeCode.
     */
    public String getMakeCode() {
        return makeCode;
    }

    /**
     * Sets the MakeCode.
     *
     * @param value the MakeCode.
     */
    public void setMakeCode(String value) {
        this.makeCode = value;
    }

    /**
     * Gets the MakeDescription.
     *
     * @return the MakeDescription
     */
    public String getMakeDescription() {
        return makeDescription;
    }

    /**
     * Sets the MakeDescription.
     *
     * @param value the MakeDescription
     */
    public void setMakeDescription(String value) {
        this.makeDescription = value;
    }

    /**
     * Gets the Model.
     *
     * @return the Model
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the Model.
     *
     * @param value the Model
     */
    public void setModel(String value) {
        this.model = value;
    }

    /**
     * Gets the VehicleUsage.
     *
     * @return the VehicleUsage
     */
    public VehicleUsage getVehicleUsage() {
        return vehicleUsage;
    }

    /**
     * Sets the VehicleUsage.
     *
     * @param value the VehicleUsage
     */
    public void setVehicleUsage(VehicleUsage value) {
        this.vehicleUsage = value;
    }

    /**
     * Gets the BodyStyle.
     *
     * @return the BodyStyle
     */
    public String getBodyStyle() {
        return bodyStyle;
    }

    /**
     * Sets the BodyStyle.
     *
     * @param value the BodyStyle
     */
    public void setBodyStyle(String value) {
        this.bodyStyle = value;
    }

    /**
     * Gets the ExternalColor.
     *
     * @return ExternalColor   
     */
    public String getExternalColor() {
        return externalColor;
    }

    /**
     * Sets the ExternalColor.
     *
     * @param value ExternalColor
     */
    public void setExternalColor(String value) {
        this.externalColor = value;
    }

    /**
     * Gets the InternalColor.
     *
     * @return InternalColor
     */
    public String getInternalColor() {
        return internalColor;
    }

    /**
     * Sets the InternalColor.
     *
     * @param value InternalColor
     */
    public void setInternalColor(String value) {
        this.internalColor = value;
    }

    /**
     * Gets the ConditionCode.
     *
     * @return ConditionCode
     */
    public ConditionCode getConditionCode() {
        return conditionCode;
    }

    /**
     * Sets the ConditionCode.
     *
     * @param value ConditionCode
     */
    public void setConditionCode(ConditionCode value) {
        this.conditionCode = value;
    }

    /**
     * Gets the EngineSize.
     *
     * @return String
     */
    public String getEngineSize() {
        return engineSize;
    }

    /**
     * Sets the EngineSize.
     *
     * @param value String
     */
    public void setEngineSize(String value) {
        this.engineSize = value;
    }

    /**
     * Gets the ProductionDate.
     *
     * @return ProductionDate
     */
    public Calendar getProductionDate() {
        return productionDate;
    }

    /**
     * Sets the ProductionDate.
     *
     * @param value ProductionDate
     */
    public void setProductionDate(Calendar value) {
        // The Calendar reference is stored without copying, so the caller and this object share
        // one instance.
        this.productionDate = value;
    }

    /**
     * Gets the PriorDamageText.
     *
     * @return PriorDamageText
     */
    public String getPriorDamageText() {
        return priorDamageText;
    }

    /**
     * Sets the PriorDamageText.
     *
     * @param value PriorDamageText
     */
    public void setPriorDamageText(String value) {
        this.priorDamageText = value;
    }

    /**
     * Gets the DamageMemoText.
     *
     * @return DamageMemoText
     */
    public String getDamageMemoText() {
        return damageMemoText;
    }

    /**
     * Sets the DamageMemoText.
     *
     * @param value DamageMemoText
     */
    public void setDamageMemoText(String value) {
        this.damageMemoText = value;
    }

    /**
     * Gets the ImpactNotes.
     *
     * @return ImpactNotes
     */
    public String getImpactNotes() {
        return impactNotes;
    }

    /**
     * Sets the ImpactNotes.
     *
     * @param value ImpactNotes
     */
    public void setImpactNotes(String value) {
        this.impactNotes = value;
    }

    /**
     * Gets the VehicleMemoText.
     *
     * @return VehicleMemoText
     */
    public String getVehicleMemoText() {
        return vehicleMemoText;
    }

    /**
     * Sets the VehicleMemoText.
     *
     * @param value VehicleMemoText
     */
    public void setVehicleMemoText(String value) {
        this.vehicleMemoText = value;
    }

    /**
     * Gets the DrivableFlag.
     *
     * @return DrivableFlag
     */
    public DrivableFlag getDrivableFlag() {
        return drivableFlag;
    }

    /**
     * Sets the DrivableFlag.
     *
     * @param value DrivableFlag
     */
    public void setDrivableFlag(DrivableFlag value) {
        this.drivableFlag = value;
    }

    /**
     * Gets the AirbagDeployedFlag.
     *
     * @return AirbagDeployedFlag
     */
    public AirbagDeployedFlag getAirbagDeployedFlag() {
        return airbagDeployedFlag;
    }

    /**
     * Sets the AirbagDeployedFlag.
     *
     * @param value AirbagDeployedFlag
     */
    public void setAirbagDeployedFlag(AirbagDeployedFlag value) {
        this.airbagDeployedFlag = value;
    }

    /**
     * Gets the Severity.
     *
     * @return Severity
     */
    public Integer getSeverity() {
        return severity;
    }

    /**
     * Sets the Severity.
     *
     * @param value Severity
     */
    public void setSeverity(Integer value) {
        this.severity = value;
    }

    /**
     * Gets the IntentToRepair.
     *
     * @return IntentToRepair
     */
    public IntentToRepair getIntentToRepair() {
        return intentToRepair;
    }

    /**
     * Sets the IntentToRepair.
     *
     * @param value IntentToRepair
     */
    public void setIntentToRepair(IntentToRepair value) {
        this.intentToRepair = value;
    }

    /**
     * Gets the TotalLossFlag.
     *
     * @return TotalLossFlag
     */
    public TotalLossFlag getTotalLossFlag() {
        return totalLossFlag;
    }

    /**
     * Sets the TotalLossFlag.
     *
     * @param value TotalLossFlag
     */
    public void setTotalLossFlag(TotalLossFlag value) {
        this.totalLossFlag = value;
    }

    /**
     * Gets the GaragedZip.
     *
     * @return GaragedZip
     */
    public ZipType getGaragedZip() {
        return garagedZip;
    }

    /**
     * Sets the GaragedZip.
     *
     * @param value GaragedZip
     */
    public void setGaragedZip(ZipType value) {
        this.garagedZip = value;
    }

    /**
     * Gets the VehicleLocation.
     *
     * @return VehicleLocation
     */
    public VehicleLocation getVehicleLocation() {
        return vehicleLocation;
    }

    /**
     * Sets the VehicleLocation.
     *
     * @param vehicleLocation VehicleLocation
     */
    public void setVehicleLocation(VehicleLocation vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    /**
     * Gets the ImpactPoint.
     *
     * @return a list of {@link com.belremex.sdk.android.domain.assignment.Vehicle.ImpactPoint} objects.
     */
    public List<ImpactPoint> getImpactPoint() {
        // The list is created on first access, so callers never get null and can add to the result
        // directly.
        if (impactPoint == null) {
            impactPoint = new ArrayList<>();
        }
        // This returns the live list rather than a copy. Adding or removing entries changes what
        // is marshalled.
        return this.impactPoint;
    }

    /**
     * Gets the InteriorCode.
     *
     * @return InteriorCode
     */
    public String getInteriorCode() {
        return interiorCode;
    }

    /**
     * Sets the InteriorCode.
     *
     * @param value InteriorCode
     */
    public void setInteriorCode(String value) {
        this.interiorCode = value;
    }

    /**
     * Gets the MoldingCode.
     *
     * @return MoldingCode
     */
    public String getMoldingCode() {
        return moldingCode;
    }

    /**
     * Sets the MoldingCode.
     *
     * @param value MoldingCode
     */
    public void setMoldingCode(String value) {
        this.moldingCode = value;
    }

    /**
     * Gets the StripeCode.
     *
     * @return StripeCode
     */
    public String getStripeCode() {
        return stripeCode;
    }

    /**
     * Sets the StripeCode.
     *
     * @param stripeCode StripeCode
     */
    public void setStripeCode(String stripeCode) {
        this.stripeCode = stripeCode;
    }

    /**
     * Gets the ToneIndicator.
     *
     * @return ToneIndicator
     */
    public Integer getToneIndicator() {
        return toneIndicator;
    }

    /**
     * Sets the ToneIndicator.
     *
     * @param toneIndicator ToneIndicator
     */
    public void setToneIndicator(Integer toneIndicator) {
        this.toneIndicator = toneIndicator;
    }

    /**
     * Gets the TrimCode.
     *
     * @return TrimCode
     */
    public String getTrimCode() {
        return trimCode;
    }

    /**
     * Sets the TrimCode.
     *
     * @param trimCode TrimCode
     */
    public void setTrimCode(String trimCode) {
        this.trimCode = trimCode;
    }

    /**
     * Gets the TrimColor.
     *
     * @return TrimColor
     */
    public String getTrimColor() {
        return trimColor;
    }

    /**
     * Sets the TrimColor.
     *
     * @param trimColor TrimColor
     */
    public void setTrimColor(String trimColor) {
        this.trimColor = trimColor;
    }

    /**
     * Gets the PaintStageIndicator.
     *
     * @return PaintStageIndicator
     */
    public Integer getPaintStageIndicator() {
        return paintStageIndicator;
    }

    /**
     * Sets the PaintStageIndicator.
     *
     * @param paintStageIndicator PaintStageIndicator
     */
    public void setPaintStageIndicator(Integer paintStageIndicator) {
        this.paintStageIndicator = paintStageIndicator;
    }

    /**
     * Gets the PaintDetail.
     *
     * @return a list of {@link PaintDetail} objects.
     */
    public List<PaintDetail> getPaintDetail() {
        // The list is created on first access, so callers can add paint details without a null
        // check.
        if (paintDetail == null) {
            paintDetail = new ArrayList<>();
        }
        // This returns the live list. Its order is the order the PaintDetail elements are written
        // in.
        return this.paintDetail;
    }

    /**
     * Gets the Options.
     *
     * @return Options
     */
    public Options getOptions() {
        return options;
    }

    /**
     * Sets the Options.
     *
     * @param options Options
     */
    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="UsageCode"/>
     *         &lt;element ref="Usage"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"usageCode", "usage"})
    public static class VehicleUsage {

        // The UsageCode and Usage elements are written in propOrder sequence. UsageCode is left
        // out when it is null.
        @XmlElement(name = "UsageCode")
        protected UsageCode usageCode;
        // Usage is a primitive int, so it is always written. An unset instance sends 0, not an
        // absent element.
        @XmlElement(name = "Usage")
        protected int usage;

        /**
         * Gets the UsageCode.
         *
         * @return a {@link UsageCode} object.
         */
        public UsageCode getUsageCode() {
            return usageCode;
        }

        /**
         * Sets the UsageCode.
         *
         * @param usageCode a {@link UsageCode} object.
         */
        public void setUsageCode(UsageCode usageCode) {
            this.usageCode = usageCode;
        }

        /**
         * Gets the Usage.
         *
         * @return Usage.
         */
        public int getUsage() {
            return usage;
        }

        /**
         * Sets the Usage.
         *
         * @param value Usage.
         */
        public void setUsage(int value) {
            // No range check is made. Any int, including negative values, is accepted and
            // marshalled.
            this.usage = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="code" use="required" type="string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UsageCode {

            /**
             * required affects schema generation and validation only. A null code is still
             * marshalled, with the attribute left out. CollapsedStringAdapter trims incoming text
             * and collapses inner whitespace runs to single spaces when reading XML.
             */
            @XmlAttribute(name = "code", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String code;

            /**
             * Gets the code.
             *
             * @return a {@link java.lang.String} object.
             */
            public String getCode() {
                return code;
            }

            /**
             * Sets the code.
             *
             * @param code a {@link java.lang.String} object.
             */
            public void setCode(String code) {
                this.code = code;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="VehicleLocationIndicator"/>
     *         &lt;element ref="Address"/>
     *         &lt;element ref="VehicleLocationContact"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"vehicleLocationIndicator", "address", "vehicleLocationContact"})
    public static class VehicleLocation {

        // The indicator, address and contact are each optional on the Java side and are omitted
        // when null.
        @XmlElement(name = "VehicleLocationIndicator")
        protected VehicleLocationIndicator vehicleLocationIndicator;
        @XmlElement(name = "Address")
        protected AddressType address;
        @XmlElement(name = "VehicleLocationContact")
        protected ContactType vehicleLocationContact;

        /**
         * Gets the vehicleLocationIndicator.
         *
         * @return a {@link VehicleLocationIndicator} object.
         */
        public VehicleLocationIndicator getVehicleLocationIndicator() {
            return vehicleLocationIndicator;
        }

        /**
         * Sets the vehicleLocationIndicator.
         *
         * @param vehicleLocationIndicator a {@link VehicleLocationIndicator} object.
         */
        public void setVehicleLocationIndicator(VehicleLocationIndicator vehicleLocationIndicator) {
            this.vehicleLocationIndicator = vehicleLocationIndicator;
        }

        /**
         * Gets the address.
         *
         * @return a {@link com.belremex.sdk.android.domain.assignment.AddressType} object.
         */
        public AddressType getAddress() {
            return address;
        }

        /**
         * Sets the address.
         *
         * @param address a {@link com.belremex.sdk.android.domain.assignment.AddressType} object.
         */
        public void setAddress(AddressType address) {
            this.address = address;
        }

        /**
         * Gets the vehicleLocationContact.
         *
         * @return a {@link com.belremex.sdk.android.domain.assignment.ContactType} object.
         */
        public ContactType getVehicleLocationContact() {
            return vehicleLocationContact;
        }

        /**
         * Sets the vehicleLocationContact.
         *
         * @param vehicleLocationContact a {@link com.belremex.sdk.android.domain.assignment.ContactType} object.
         */
        public void setVehicleLocationContact(ContactType vehicleLocationContact) {
            this.vehicleLocationContact = vehicleLocationContact;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="code" use="required" type="string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class VehicleLocationIndicator {

            /**
             * CollapsedStringAdapter normalises whitespace on read, so padded codes in the XML
             * compare equal to their trimmed form.
             */
            @XmlAttribute(name = "code", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String code;

            /**
             * Gets the code.
             *
             * @return a {@link String} object.
             */
            public String getCode() {
                return code;
            }

            /**
             * Sets the code.
             *
             * @param code a {@link String} object.
             */
            public void setCode(String code) {
                this.code = code;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TotalLossFlag {

        /**
         * The attribute is marked required, but nothing here prevents a null code. In that case
         * the element is written without the attribute.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the code.
         *
         * @return TotalLossFlag.
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the code.
         *
         * @param value total loss flag code.
         */
        public void setCode(String value) {
            this.code = value;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="SequenceNumber"/>
     *         &lt;element ref="PaintCode"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"sequenceNumber", "paintCode"})
    public static class PaintDetail {

        // SequenceNumber is a primitive int, so every PaintDetail carries one, defaulting to 0.
        // Distinct numbers across entries are not enforced here.
        @XmlElement(name = "SequenceNumber")
        protected int sequenceNumber;
        // Being marked required does not stop a null paintCode from being marshalled. The element
        // is then omitted from the output.
        @XmlElement(name = "PaintCode", required = true)
        protected String paintCode;

        /**
         * Gets the SequenceNumber.
         *
         * @return SequenceNumber
         */
        public int getSequenceNumber() {
            return sequenceNumber;
        }

        /**
         * Sets the SequenceNumber.
         *
         * @param value SequenceNumber
         */
        public void setSequenceNumber(int value) {
            this.sequenceNumber = value;
        }

        /**
         * Gets the paintCode.
         *
         * @return a {@link String} object.
         */
        public String getPaintCode() {
            return paintCode;
        }

        /**
         * Sets the paintCode.
         *
         * @param value a {@link String} object.
         */
        public void setPaintCode(String value) {
            this.paintCode = value;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="VehicleOption" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"vehicleOption"})
    public static class Options {

        // Each list entry becomes one repeated VehicleOption element, and zero entries are
        // allowed.
        @XmlElement(name = "VehicleOption")
        protected List<VehicleOption> vehicleOption;

        /**
         * Gets the vehicleOption.
         *
         * @return a list of {@link Vehicle.Options.VehicleOption} objects.
         */
        public List<VehicleOption> getVehicleOption() {
            // The list is created on first access, so callers can add options directly.
            if (vehicleOption == null) {
                vehicleOption = new ArrayList<>();
            }
            // This returns the live list, not a copy.
            return this.vehicleOption;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="OptionCode"/>
         *         &lt;element ref="OptionDescription"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"optionCode", "optionDescription"})
        public static class VehicleOption {

            // The required flag only shapes the schema. Null values are not rejected when the
            // setter is called.
            @XmlElement(name = "OptionCode", required = true)
            protected String optionCode;
            @XmlElement(name = "OptionDescription", required = true)
            protected String optionDescription;

            /**
             * Gets the optionCode.
             *
             * @return a {@link String} object.
             */
            public String getOptionCode() {
                return optionCode;
            }

            /**
             * Sets the optionCode.
             *
             * @param value a {@link String} object.
             */
            public void setOptionCode(String value) {
                this.optionCode = value;
            }

            /**
             * Gets the optionDescription.
             *
             * @return a {@link String} object.
             */
            public String getOptionDescription() {
                return optionDescription;
            }

            /**
             * Sets the optionDescription.
             *
             * @param value a {@link String} object.
             */
            public void setOptionDescription(String value) {
                this.optionDescription = value;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class IntentToRepair {

        /**
         * Whitespace inside the code is collapsed on read. A null code omits the attribute.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the code.
         *
         * @return a {@link String} object.
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the code.
         *
         * @param value a {@link String} object.
         */
        public void setCode(String value) {
            this.code = value;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="ImpactPointNumber"/>
     *         &lt;element ref="ImpactAreaCode"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"impactPointNumber", "impactAreaCode"})
    public static class ImpactPoint {

        // Both children are marked required, yet either may be null in Java. Validation is left to
        // the schema, if one is applied.
        @XmlElement(name = "ImpactPointNumber", required = true)
        protected ImpactPointNumber impactPointNumber;
        @XmlElement(name = "ImpactAreaCode", required = true)
        protected ImpactAreaCode impactAreaCode;

        /**
         * Gets the impactPointNumber.
         *
         * @return a {@link com.belremex.sdk.android.domain.assignment.Vehicle.ImpactPoint.ImpactPointNumber} object.
         */
        public ImpactPointNumber getImpactPointNumber() {
            return impactPointNumber;
        }

        /**
         * Sets the impactPointNumber.
         *
         * @param value a {@link com.belremex.sdk.android.domain.assignment.Vehicle.ImpactPoint.ImpactPointNumber} object.
         */
        public void setImpactPointNumber(ImpactPointNumber value) {
            this.impactPointNumber = value;
        }

        /**
         * Gets the impactAreaCode.
         *
         * @return a {@link com.belremex.sdk.android.domain.assignment.Vehicle.ImpactPoint.ImpactAreaCode} object.
         */
        public ImpactAreaCode getImpactAreaCode() {
            return impactAreaCode;
        }

        /**
         * Sets the impactAreaCode.
         *
         * @param value a {@link com.belremex.sdk.android.domain.assignment.Vehicle.ImpactPoint.ImpactAreaCode} object.
         */
        public void setImpactAreaCode(ImpactAreaCode value) {
            this.impactAreaCode = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="code" use="required" type="string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ImpactAreaCode {

            /**
             * The code is whitespace-collapsed on read, and a null code omits the attribute.
             */
            @XmlAttribute(name = "code", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String code;

            /**
             * Gets the code.
             *
             * @return a {@link String} object.
             */
            public String getCode() {
                return code;
            }

            /**
             * Sets the code.
             *
             * @param value a {@link String} object.
             */
            public void setCode(String value) {
                this.code = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="code" use="required" type="string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ImpactPointNumber {

            /**
             * The code is kept as a string, even though it is a number, so no numeric parsing
             * happens here.
             */
            @XmlAttribute(name = "code", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String code;

            /**
             * Gets the code.
             *
             * @return a {@link String} object.
             */
            public String getCode() {
                return code;
            }

            /**
             * Sets the code.
             *
             * @param value a {@link String} object.
             */
            public void setCode(String value) {
                this.code = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DrivableFlag {

        /**
         * The flag is held as a free string code, not a boolean. Its accepted values are not
         * checked here.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Indicate if vehicle is drivable.
         *
         * @return a String indicating vehicle is drivable or not.
         */
        public String getCode() {
            return code;
        }

        /**
         * Set if vehicle can be driven.
         *
         * @param drivableStr string flag indicating vehicle is drivable.
         */
        public void setCode(String drivableStr) {
            this.code = drivableStr;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ConditionCode {

        /**
         * CollapsedStringAdapter trims and normalises the code when reading XML, and null omits
         * the attribute.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Vehicle condition code.
         *
         * @return condition code
         */
        public String getCode() {
            return code;
        }

        /**
         * Set vehicle condition code.
         *
         * @param code condition code string
         */
        public void setCode(String code) {
            this.code = code;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="code" use="required" type="string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AirbagDeployedFlag {

        /**
         * The flag is held as a free string code, not a boolean, and whitespace is collapsed on
         * read.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Indicates if airbag was deployed.
         *
         * @return a String indicating if airbag was deployed.
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets indicator if airbags were deployed.
         *
         * @param deployedStr string flag indicating deployed.
         */
        public void setCode(String deployedStr) {
            this.code = deployedStr;
        }
    }

}

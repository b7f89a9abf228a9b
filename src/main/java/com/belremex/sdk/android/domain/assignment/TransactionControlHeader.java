package com.belremex.sdk.android.domain.assignment;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/***
 * Java model object that represents TransactionControlHeader from assignment domain
 */
@javax.xml.bind.annotation.XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TransactionControlHeader", namespace = "http://services.mycccportal.com/CCC/TransactionHeader")
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
        "uniqueTransactionID",
        "primaryInsuranceCompanyID",
        "cccId",
        "lossReferenceID",
        "estimatingSystem",
        "echoField",
        "cccActionCode",
        "transactionDateTime"
})
public class TransactionControlHeader {
    // All child elements carry the transaction header namespace explicitly; a new element without
    // it would be bound to a different namespace and not be matched when reading.
    @XmlElement(name = "UniqueTransactionID", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true)    protected String uniqueTransactionID;
    @XmlElement(name = "PrimaryInsuranceCompanyID", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true)    protected String primaryInsuranceCompanyID;
    // CCCId and EstimatingSystem hold their value in a code attribute rather than element text, so
    // callers set it through the nested type and not as a plain string.
    @XmlElement(name = "CCCId", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true)    protected CCCId cccId;
    @XmlElement(name = "LossReferenceID", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true)    protected String lossReferenceID;
    @XmlElement(name = "EstimatingSystem", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true)    protected EstimatingSystem estimatingSystem;
    // EchoField and CCCActionCode are the only optional child elements; when null they are omitted
    // on output, while the required ones are still expected by the schema.
    @XmlElement(name = "EchoField", namespace = "http://services.mycccportal.com/CCC/TransactionHeader")
    protected String echoField;
    @XmlElement(name = "CCCActionCode", namespace = "http://services.mycccportal.com/CCC/TransactionHeader")
    protected String cccActionCode;
    // The Calendar is exchanged as a string through Adapter1, and the schema type marks the text
    // as an XML dateTime, so its format is set by that adapter rather than by Calendar itself.
    @XmlElement(name = "TransactionDateTime", namespace = "http://services.mycccportal.com/CCC/TransactionHeader",
            required = true, type = String.class)    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar transactionDateTime;
    // The three header attributes sit on the root element and are outside propOrder, which covers
    // child elements only, so they can be listed in any order.
    @XmlAttribute(name = "FileType", required = true)
    protected String fileType;
    @XmlAttribute(name = "FileVersion", required = true)
    protected String fileVersion;
    @XmlAttribute(name = "HeaderVersion", required = true)
    protected String headerVersion;

    /**
     * Gets the value of the uniqueTransactionID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUniqueTransactionID() {
        return uniqueTransactionID;
    }

    /**
     * Sets the value of the uniqueTransactionID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUniqueTransactionID(String value) {
        this.uniqueTransactionID = value;
    }

    /**
     * Gets the value of the primaryInsuranceCompanyID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPrimaryInsuranceCompanyID() {
        return primaryInsuranceCompanyID;
    }

    /**
     * Sets the value of the primaryInsuranceCompanyID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPrimaryInsuranceCompanyID(String value) {
        this.primaryInsuranceCompanyID = value;
    }

    /**
     * Gets the value of the cccId property.
     *
     * @return
     *     possible object is
     *     {@link CCCId }
     *
     */
    public CCCId getCCCId() {
        // Null means the CCCId element was missing from the input, even though the schema marks it
        // required; unmarshalling does not reject it.
        return cccId;
    }

    /**
     * Sets the value of the cccId property.
     *
     * @param value
     *     allowed object is
     *     {@link CCCId }
     *
     */
    public void setCCCId(CCCId value) {
        this.cccId = value;
    }

    /**
     * Gets the value of the lossReferenceID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLossReferenceID() {
        return lossReferenceID;
    }

    /**
     * Sets the value of the lossReferenceID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLossReferenceID(String value) {
        this.lossReferenceID = value;
    }

    /**
     * Gets the value of the estimatingSystem property.
     *
     * @return
     *     possible object is
     *     {@link EstimatingSystem }
     *
     */
    public EstimatingSystem getEstimatingSystem() {
        return estimatingSystem;
    }

    /**
     * Sets the value of the estimatingSystem property.
     *
     * @param value
     *     allowed object is
     *     {@link EstimatingSystem }
     *
     */
    public void setEstimatingSystem(EstimatingSystem value) {
        this.estimatingSystem = value;
    }

    /**
     * Gets the value of the echoField property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEchoField() {
        return echoField;
    }

    /**
     * Sets the value of the echoField property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEchoField(String value) {
        this.echoField = value;
    }

    /**
     * Gets the value of the cccActionCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCCCActionCode() {
        return cccActionCode;
    }

    /**
     * Sets the value of the cccActionCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCCCActionCode(String value) {
        this.cccActionCode = value;
    }

    /**
     * Gets the value of the transactionDateTime property.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     *
     */
    public Calendar getTransactionDateTime() {
        return transactionDateTime;
    }

    /**
     * Sets the value of the transactionDateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setTransactionDateTime(Calendar value) {
        // The Calendar passed in is stored as given, so later changes the caller makes to it show
        // up in the marshalled time.
        this.transactionDateTime = value;
    }

    /**
     * Gets the value of the fileType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * Sets the value of the fileType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileType(String value) {
        this.fileType = value;
    }

    /**
     * Gets the value of the fileVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * Sets the value of the fileVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileVersion(String value) {
        this.fileVersion = value;
    }

    /**
     * Gets the value of the headerVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHeaderVersion() {
        return headerVersion;
    }

    /**
     * Sets the value of the headerVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHeaderVersion(String value) {
        this.headerVersion = value;
    }

    // Anonymous type (empty name) so it has no schema type of its own and appears only inside this
    // header.
    @javax.xml.bind.annotation.XmlAccessorType(XmlAccessType.FIELD)
    @javax.xml.bind.annotation.XmlType(name = "")
    public static class CCCId {

        /**
         * CollapsedStringAdapter trims leading and trailing whitespace and folds inner runs of
         * whitespace to one space when reading, so a code such as " A  B " is read as "A B".
         */
        @javax.xml.bind.annotation.XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter .class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    @javax.xml.bind.annotation.XmlAccessorType(XmlAccessType.FIELD)
    @javax.xml.bind.annotation.XmlType(name = "")
    public static class EstimatingSystem {

        /**
         * Same rule as the code attribute in CCCId: whitespace is collapsed on read, so stored
         * codes never start or end with a space when parsed from XML.
         */
        @javax.xml.bind.annotation.XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter .class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setCode(String value) {
            this.code = value;
        }

    }

}

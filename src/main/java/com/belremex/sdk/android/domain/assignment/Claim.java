package com.belremex.sdk.android.domain.assignment;

import java.math.BigDecimal;
import java.util.Calendar;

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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Claim")
@XmlType(name = "", propOrder = {
        "lossReferenceId",
        "primaryInsuranceCompanyID",
        "subsidiaryInsuranceCompanyID",
        "claimOffice",
        "claimTypeCode",
        "claimTypeDetail",
        "cccLossCategory",
        "customerLossTypeCode",
        "reportedDateTime",
        "rentalCarInUse",
        "dailyCost",
        "okToPayFlag",
        "paymentComments",
        "previousEstimate",
        "adjuster",
        "claimNotes",
        "cesLossTypeCode",
        "cesLossTypeDescription"
})
public class Claim {

    // Element order in the XML comes from propOrder on the class, not from field order, so a new
    // field must also be added to propOrder or JAXB rejects the class when the context is built.
    @XmlElement(name = "LossReferenceId")
    protected String lossReferenceId;
    @XmlElement(name = "PrimaryInsuranceCompanyID")
    protected String primaryInsuranceCompanyID;
    @XmlElement(name = "SubsidiaryInsuranceCompanyID")
    protected String subsidiaryInsuranceCompanyID;
    // required = true only marks the element as required in a schema generated from this class; an
    // unmarshalled Claim can still hold null here if the element is absent and no schema
    // validation is set.
    @XmlElement(name = "ClaimOffice", required = true)
    protected String claimOffice;
    // Claim type is sent as an element whose only content is a "code" attribute, not as plain
    // text; callers read it through getClaimTypeCode().getCode().
    @XmlElement(name = "ClaimTypeCode", required = true)
    protected ClaimTypeCode claimTypeCode;
    @XmlElement(name = "ClaimTypeDetail")
    protected ClaimTypeDetail claimTypeDetail;
    // The XML name is CCCLossCategory while the accessors are getCCCLossCategory and
    // setCCCLossCategory; with FIELD access JAXB binds this field directly, so the accessor
    // spelling does not affect the XML.
    @XmlElement(name = "CCCLossCategory")
    protected CCCLossCategory cccLossCategory;
    // Unlike the other loss type fields, this one is required, yet it is a plain string with no
    // code attribute wrapper.
    @XmlElement(name = "CustomerLossTypeCode", required = true)
    protected String customerLossTypeCode;
    // The Calendar is written through Adapter1 as a String, and type = String.class tells JAXB the
    // XML side of that adapter. The adapter and this type must change together, or the context
    // build fails.
    @XmlElement(name = "ReportedDateTime", type = String.class)
    @XmlJavaTypeAdapter(value = Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar reportedDateTime;
    // A present but empty RentalCarInUse element still yields a non-null wrapper whose code is
    // null; callers must check both levels.
    @XmlElement(name = "RentalCarInUse")
    protected RentalCarInUse rentalCarInUse;
    // BigDecimal keeps the exact decimal text from the XML, so 19.99 stays 19.99 and does not
    // become a binary fraction; compare amounts with compareTo, since equals also compares scale
    // (19.9 vs 19.90).
    @XmlElement(name = "DailyCost")
    protected BigDecimal dailyCost;
    @XmlElement(name = "OkToPayFlag")
    protected OkToPayFlag okToPayFlag;
    @XmlElement(name = "PaymentComments")
    protected String paymentComments;
    // PreviousEstimate has no nested type in this file; it is bound through its own top-level
    // class in the same package.
    @XmlElement(name = "PreviousEstimate")
    protected PreviousEstimate previousEstimate;
    // Adjuster is an inline anonymous type whose contact uses ClaimContactType, the same type used
    // for each ClaimParty contact.
    @XmlElement(name = "Adjuster")
    protected Adjuster adjuster;
    @XmlElement(name = "ClaimNotes")
    protected String claimNotes;
    @XmlElement(name = "CesLossTypeCode")
    protected String cesLossTypeCode;
    @XmlElement(name = "CesLossTypeDescription")
    protected String cesLossTypeDescription;

    /**
     * Gets the value of the lossReferenceId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLossReferenceId() {
        return lossReferenceId;
    }

    /**
     * Sets the value of the lossReferenceId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLossReferenceId(String value) {
        this.lossReferenceId = value;
    }

    /**
     * Gets the value of the primaryInsuranceCompanyID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryInsuranceCompanyID() {
        return primaryInsuranceCompanyID;
    }

    /**
     * Sets the value of the primaryInsuranceCompanyID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryInsuranceCompanyID(String value) {
        this.primaryInsuranceCompanyID = value;
    }

    /**
     * Gets the value of the subsidiaryInsuranceCompanyID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSubsidiaryInsuranceCompanyID() {
        return subsidiaryInsuranceCompanyID;
    }

    /**
     * Sets the value of the subsidiaryInsuranceCompanyID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSubsidiaryInsuranceCompanyID(String value) {
        this.subsidiaryInsuranceCompanyID = value;
    }

    /**
     * Gets the value of the claimOffice property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClaimOffice() {
        return claimOffice;
    }

    /**
     * Sets the value of the claimOffice property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClaimOffice(String value) {
        this.claimOffice = value;
    }

    /**
     * Gets the value of the claimTypeCode property.
     *
     * @return possible object is
     * {@link ClaimTypeCode }
     */
    public ClaimTypeCode getClaimTypeCode() {
        return claimTypeCode;
    }

    /**
     * Sets the value of the claimTypeCode property.
     *
     * @param value allowed object is
     *              {@link ClaimTypeCode }
     */
    public void setClaimTypeCode(ClaimTypeCode value) {
        this.claimTypeCode = value;
    }

    /**
     * Gets the value of the claimTypeDetail property.
     *
     * @return possible object is
     * {@link ClaimTypeDetail }
     */
    public ClaimTypeDetail getClaimTypeDetail() {
        return claimTypeDetail;
    }

    /**
     * Sets the value of the claimTypeDetail property.
     *
     * @param value allowed object is
     *              {@link ClaimTypeDetail }
     */
    public void setClaimTypeDetail(ClaimTypeDetail value) {
        this.claimTypeDetail = value;
    }

    /**
     * Gets the value of the cccLossCategory property.
     *
     * @return possible object is
     * {@link CCCLossCategory }
     */
    public CCCLossCategory getCCCLossCategory() {
        return cccLossCategory;
    }

    /**
     * Sets the value of the cccLossCategory property.
     *
     * @param value allowed object is
     *              {@link CCCLossCategory }
     */
    public void setCCCLossCategory(CCCLossCategory value) {
        this.cccLossCategory = value;
    }

    /**
     * Gets the value of the customerLossTypeCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCustomerLossTypeCode() {
        return customerLossTypeCode;
    }

    /**
     * Sets the value of the customerLossTypeCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCustomerLossTypeCode(String value) {
        this.customerLossTypeCode = value;
    }

    /**
     * Gets the value of the reportedDateTime property.
     *
     * @return possible object is
     * {@link Calendar }
     */
    public Calendar getReportedDateTime() {
        return reportedDateTime;
    }

    /**
     * Sets the value of the reportedDateTime property.
     *
     * @param value allowed object is
     *              {@link Calendar }
     */
    public void setReportedDateTime(Calendar value) {
        this.reportedDateTime = value;
    }

    /**
     * Gets the value of the rentalCarInUse property.
     *
     * @return possible object is
     * {@link RentalCarInUse }
     */
    public RentalCarInUse getRentalCarInUse() {
        return rentalCarInUse;
    }

    /**
     * Sets the value of the rentalCarInUse property.
     *
     * @param value allowed object is
     *              {@link RentalCarInUse }
     */
    public void setRentalCarInUse(RentalCarInUse value) {
        this.rentalCarInUse = value;
    }

    /**
     * Gets the value of the dailyCost property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getDailyCost() {
        return dailyCost;
    }

    /**
     * Sets the value of the dailyCost property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setDailyCost(BigDecimal value) {
        this.dailyCost = value;
    }

    /**
     * Gets the value of the okToPayFlag property.
     *
     * @return possible object is
     * {@link OkToPayFlag }
     */
    public OkToPayFlag getOkToPayFlag() {
        return okToPayFlag;
    }

    /**
     * Sets the value of the okToPayFlag property.
     *
     * @param value allowed object is
     *              {@link OkToPayFlag }
     */
    public void setOkToPayFlag(OkToPayFlag value) {
        this.okToPayFlag = value;
    }

    /**
     * Gets the value of the paymentComments property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPaymentComments() {
        return paymentComments;
    }

    /**
     * Sets the value of the paymentComments property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPaymentComments(String value) {
        this.paymentComments = value;
    }

    /**
     * Gets the value of the previousEstimate property.
     *
     * @return possible object is
     * {@link PreviousEstimate }
     */
    public PreviousEstimate getPreviousEstimate() {
        return previousEstimate;
    }

    /**
     * Sets the value of the previousEstimate property.
     *
     * @param value allowed object is
     *              {@link PreviousEstimate }
     */
    public void setPreviousEstimate(PreviousEstimate value) {
        this.previousEstimate = value;
    }

    /**
     * Gets the value of the adjuster property.
     *
     * @return possible object is
     * {@link Adjuster }
     */
    public Adjuster getAdjuster() {
        return adjuster;
    }

    /**
     * Sets the value of the adjuster property.
     *
     * @param value allowed object is
     *              {@link Adjuster }
     */
    public void setAdjuster(Adjuster value) {
        this.adjuster = value;
    }

    /**
     * Gets the value of the claimNotes property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClaimNotes() {
        return claimNotes;
    }

    /**
     * Sets the value of the claimNotes property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClaimNotes(String value) {
        this.claimNotes = value;
    }

    /**
     * Gets the value of the cesLossTypeCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCesLossTypeCode() {
        return cesLossTypeCode;
    }

    /**
     * Sets the value of the cesLossTypeCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCesLossTypeCode(String value) {
        this.cesLossTypeCode = value;
    }

    /**
     * Gets the value of the cesLossTypeDescription property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCesLossTypeDescription() {
        return cesLossTypeDescription;
    }

    /**
     * Sets the value of the cesLossTypeDescription property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCesLossTypeDescription(String value) {
        this.cesLossTypeDescription = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RentalCarInUse {

        /**
         * CollapsedStringAdapter trims the attribute on read and collapses inner whitespace runs
         * to one space, so "  A   B " unmarshals as "A B". Equal comparisons against code values
         * depend on this.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OkToPayFlag {

        /**
         * The code is collapsed the same way as in RentalCarInUse; a null code is written by
         * leaving the attribute out.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ClaimTypeDetail {

        /**
         * Same single code attribute wrapper as the other code types; it is a separate class only
         * so each element has its own type.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ClaimTypeCode {

        /**
         * Required attribute; unmarshalling without schema validation still accepts an element
         * that lacks it and leaves code null.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CCCLossCategory {

        /**
         * Whitespace is collapsed before the value reaches this field, so leading or trailing
         * spaces never survive a round trip.
         */
        @XmlAttribute(name = "code", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String code;

        /**
         * Gets the value of the code property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCode(String value) {
            this.code = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "adjusterCode",
            "claimUnit",
            "adjusterContact"
    })
    public static class Adjuster {

        // Adjuster children go out in propOrder order: AdjusterCode, ClaimUnit, then
        // AdjusterContact. All three are optional, so an empty Adjuster element is possible.
        @XmlElement(name = "AdjusterCode")
        protected String adjusterCode;
        @XmlElement(name = "ClaimUnit")
        protected String claimUnit;
        // Shares the ClaimContactType mapping, so changes to that type change the Adjuster XML as
        // well.
        @XmlElement(name = "AdjusterContact")
        protected ClaimContactType adjusterContact;

        /**
         * Gets the value of the adjusterCode property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getAdjusterCode() {
            return adjusterCode;
        }

        /**
         * Sets the value of the adjusterCode property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setAdjusterCode(String value) {
            this.adjusterCode = value;
        }

        /**
         * Gets the value of the claimUnit property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getClaimUnit() {
            return claimUnit;
        }

        /**
         * Sets the value of the claimUnit property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setClaimUnit(String value) {
            this.claimUnit = value;
        }

        /**
         * Gets the value of the adjusterContact property.
         *
         * @return possible object is
         * {@link ClaimContactType }
         */
        public ClaimContactType getAdjusterContact() {
            return adjusterContact;
        }

        /**
         * Sets the value of the adjusterContact property.
         *
         * @param value allowed object is
         *              {@link ClaimContactType }
         */
        public void setAdjusterContact(ClaimContactType value) {
            this.adjusterContact = value;
        }

    }

}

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
 * Bound by field, with child order fixed by propOrder; the list entries must match the field names
 * exactly, including the lowercase naicLineofBusiness.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "policyNumber",
    "policyNumberExt",
    "policyType",
    "naicLineofBusiness",
    "bookofBusiness",
    "deductibleType",
    "deductible",
    "policyCoverageIndicator",
    "policyStartDate",
    "policyExpirationDate",
    "agent",
    "underwritingCompany",
    "policyNote",
    "endorsementNote"
})
@XmlRootElement(name = "Policy", namespace = "http://services.mycccportal.com/CCC/Commontypes")
public class Policy {

    // Each element repeats the namespace explicitly. Dropping it from any one field would place
    // that child in the default namespace and stop it from matching incoming XML.
    @XmlElement(name = "PolicyNumber", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String policyNumber;
    @XmlElement(name = "PolicyNumberExt", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String policyNumberExt;
    @XmlElement(name = "PolicyType", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected PolicyType policyType;
    @XmlElement(name = "NAICLineofBusiness", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected NAICLineofBusiness naicLineofBusiness;
    @XmlElement(name = "BookofBusiness", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected BookofBusiness bookofBusiness;
    @XmlElement(name = "DeductibleType", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected DeductibleType deductibleType;
    // BigDecimal keeps the decimal text exactly, with no binary rounding, e.g. "250.00" keeps
    // scale 2.
    @XmlElement(name = "Deductible", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected BigDecimal deductible;
    @XmlElement(name = "PolicyCoverageIndicator", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String policyCoverageIndicator;
    // Unlike the Loss timestamps, this uses Adapter2 with schema type date, so only the date part
    // is exchanged and any time fields on the Calendar are not part of the schema value.
    @XmlElement(name = "PolicyStartDate", namespace = "http://services.mycccportal.com/CCC/Commontypes", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Calendar policyStartDate;
    // Bound the same way as policyStartDate, through Adapter2 as a date-only value.
    @XmlElement(name = "PolicyExpirationDate", namespace = "http://services.mycccportal.com/CCC/Commontypes", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Calendar policyExpirationDate;
    // Agent is a nested complex element; a null agent omits the whole Agent block.
    @XmlElement(name = "Agent", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected Agent agent;
    @XmlElement(name = "UnderwritingCompany", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String underwritingCompany;
    @XmlElement(name = "PolicyNote", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String policyNote;
    @XmlElement(name = "EndorsementNote", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected String endorsementNote;

    // JAXB needs a no-argument constructor to create instances when unmarshalling.
    public Policy() {
    }
    /**
     * Gets the value of the policyNumber property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyNumber() {
        return policyNumber;
    }

    /**
     * Sets the value of the policyNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyNumber(String value) {
        this.policyNumber = value;
    }

    /**
     * Gets the value of the policyNumberExt property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyNumberExt() {
        return policyNumberExt;
    }

    /**
     * Sets the value of the policyNumberExt property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyNumberExt(String value) {
        this.policyNumberExt = value;
    }

    /**
     * Gets the value of the policyType property.
     *
     * @return
     *     possible object is
     *     {@link PolicyType }
     *
     */
    public PolicyType getPolicyType() {
        return policyType;
    }

    /**
     * Sets the value of the policyType property.
     *
     * @param value
     *     allowed object is
     *     {@link PolicyType }
     *
     */
    public void setPolicyType(PolicyType value) {
        this.policyType = value;
    }

    /**
     * Gets the value of the naicLineofBusiness property.
     *
     * @return
     *     possible object is
     *     {@link NAICLineofBusiness }
     *
     */
    public NAICLineofBusiness getNAICLineofBusiness() {
        return naicLineofBusiness;
    }

    /**
     * Sets the value of the naicLineofBusiness property.
     *
     * @param value
     *     allowed object is
     *     {@link NAICLineofBusiness }
     *
     */
    public void setNAICLineofBusiness(NAICLineofBusiness value) {
        this.naicLineofBusiness = value;
    }

    /**
     * Gets the value of the bookofBusiness property.
     *
     * @return
     *     possible object is
     *     {@link BookofBusiness }
     *
     */
    public BookofBusiness getBookofBusiness() {
        return bookofBusiness;
    }

    /**
     * Sets the value of the bookofBusiness property.
     *
     * @param value
     *     allowed object is
     *     {@link BookofBusiness }
     *
     */
    public void setBookofBusiness(BookofBusiness value) {
        this.bookofBusiness = value;
    }

    /**
     * Gets the value of the deductibleType property.
     *
     * @return
     *     possible object is
     *     {@link DeductibleType }
     *
     */
    public DeductibleType getDeductibleType() {
        return deductibleType;
    }

    /**
     * Sets the value of the deductibleType property.
     *
     * @param value
     *     allowed object is
     *     {@link DeductibleType }
     *
     */
    public void setDeductibleType(DeductibleType value) {
        this.deductibleType = value;
    }

    /**
     * Gets the value of the deductible property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getDeductible() {
        return deductible;
    }

    /**
     * Sets the value of the deductible property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setDeductible(BigDecimal value) {
        this.deductible = value;
    }

    /**
     * Gets the value of the policyCoverageIndicator property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyCoverageIndicator() {
        return policyCoverageIndicator;
    }

    /**
     * Sets the value of the policyCoverageIndicator property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyCoverageIndicator(String value) {
        this.policyCoverageIndicator = value;
    }

    /**
     * Gets the value of the policyStartDate property.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     *
     */
    public Calendar getPolicyStartDate() {
        return policyStartDate;
    }

    /**
     * Sets the value of the policyStartDate property.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setPolicyStartDate(Calendar value) {
        this.policyStartDate = value;
    }

    /**
     * Gets the value of the policyExpirationDate property.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     *
     */
    public Calendar getPolicyExpirationDate() {
        return policyExpirationDate;
    }

    /**
     * Sets the value of the policyExpirationDate property.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setPolicyExpirationDate(Calendar value) {
        this.policyExpirationDate = value;
    }

    /**
     * Gets the value of the agent property.
     *
     * @return
     *     possible object is
     *     {@link Agent }
     *
     */
    public Agent getAgent() {
        return agent;
    }

    /**
     * Sets the value of the agent property.
     *
     * @param value
     *     allowed object is
     *     {@link Agent }
     *
     */
    public void setAgent(Agent value) {
        this.agent = value;
    }

    /**
     * Gets the value of the underwritingCompany property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUnderwritingCompany() {
        return underwritingCompany;
    }

    /**
     * Sets the value of the underwritingCompany property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUnderwritingCompany(String value) {
        this.underwritingCompany = value;
    }

    /**
     * Gets the value of the policyNote property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyNote() {
        return policyNote;
    }

    /**
     * Sets the value of the policyNote property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyNote(String value) {
        this.policyNote = value;
    }

    /**
     * Gets the value of the endorsementNote property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEndorsementNote() {
        return endorsementNote;
    }

    /**
     * Sets the value of the endorsementNote property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEndorsementNote(String value) {
        this.endorsementNote = value;
    }


    // Holds only an optional "code" attribute. Unlike Loss.InjuryFlag, it is not required, so a
    // PolicyType element with no code is accepted and getCode returns null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PolicyType {

        /**
         * Whitespace in the code is collapsed on unmarshal, e.g. "  A  B " becomes "A B".
         */
        @XmlAttribute(name = "code")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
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

    // Same optional, whitespace-collapsed code attribute as PolicyType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class NAICLineofBusiness {

        @XmlAttribute(name = "code")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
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
         */
        public void setCode(String value) {
            this.code = value;
        }

    }

    // Same optional, whitespace-collapsed code attribute as PolicyType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DeductibleType {

        @XmlAttribute(name = "code")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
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

    // Same optional, whitespace-collapsed code attribute as PolicyType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class BookofBusiness {

        @XmlAttribute(name = "code")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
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

    // Has its own propOrder, so the four agent children are written in the order listed regardless
    // of field declaration order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "agentIdentifier",
        "agentType",
        "agentLicenseNumber",
        "agentContact"
    })
    public static class Agent {

        // Nested elements also name the Commontypes namespace explicitly; without it they would
        // fall outside the namespace the parent Policy is in.
        @XmlElement(name = "AgentIdentifier", namespace = "http://services.mycccportal.com/CCC/Commontypes")
        protected String agentIdentifier;
        @XmlElement(name = "AgentType", namespace = "http://services.mycccportal.com/CCC/Commontypes")
        protected AgentType agentType;
        @XmlElement(name = "AgentLicenseNumber", namespace = "http://services.mycccportal.com/CCC/Commontypes")
        protected String agentLicenseNumber;
        // The contact reuses ClaimContactType, so the agent contact follows the same structure as
        // claim contacts.
        @XmlElement(name = "AgentContact", namespace = "http://services.mycccportal.com/CCC/Commontypes")
        protected ClaimContactType agentContact;

        /**
         * Gets the value of the agentIdentifier property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAgentIdentifier() {
            return agentIdentifier;
        }

        /**
         * Sets the value of the agentIdentifier property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAgentIdentifier(String value) {
            this.agentIdentifier = value;
        }

        /**
         * Gets the value of the agentType property.
         *
         * @return
         *     possible object is
         *     {@link AgentType }
         *
         */
        public AgentType getAgentType() {
            return agentType;
        }

        /**
         * Sets the value of the agentType property.
         *
         * @param value
         *     allowed object is
         *     {@link AgentType }
         *
         */
        public void setAgentType(AgentType value) {
            this.agentType = value;
        }

        /**
         * Gets the value of the agentLicenseNumber property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAgentLicenseNumber() {
            return agentLicenseNumber;
        }

        /**
         * Sets the value of the agentLicenseNumber property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAgentLicenseNumber(String value) {
            this.agentLicenseNumber = value;
        }

        /**
         * Gets the value of the agentContact property.
         *
         * @return
         *     possible object is
         *     {@link ClaimContactType }
         *
         */
        public ClaimContactType getAgentContact() {
            return agentContact;
        }

        /**
         * Sets the value of the agentContact property.
         *
         * @param value
         *     allowed object is
         *     {@link ClaimContactType }
         *
         */
        public void setAgentContact(ClaimContactType value) {
            this.agentContact = value;
        }


        // Nested one level deeper than Agent; its create method in ObjectFactory is
        // createPolicyAgentAgentType.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class AgentType {

            @XmlAttribute(name = "code")
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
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

}

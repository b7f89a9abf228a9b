package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ClaimParty")
@XmlType(name = "", propOrder = {
        "claimPartyRoleType",
        "claimPartyAddressType",
        "claimPartyInjured",
        "claimPartyContact",
        "accidentStatement"
})
public class ClaimParty {

    // Required in generated schema only; without validation a ClaimParty may unmarshal with a null
    // role.
    @XmlElement(name = "ClaimPartyRoleType", required = true)
    protected ClaimPartyRoleType claimPartyRoleType;

    // Optional; when present its code qualifies the address inside claimPartyContact, which is a
    // separate element.
    @XmlElement(name = "ClaimPartyAddressType")
    protected ClaimPartyAddressType claimPartyAddressType;

    // Injury status is carried as a code attribute wrapper, not a boolean; its allowed values come
    // from the XML producer, not from this class.
    @XmlElement(name = "ClaimPartyInjured")
    protected ClaimPartyInjured claimPartyInjured;

    // Required; the contact reuses ClaimContactType, so the party's name, license and address
    // rules come from that type.
    @XmlElement(name = "ClaimPartyContact", required = true)
    protected ClaimContactType claimPartyContact;

    // Free text, written as element content; JAXB escapes markup characters on output.
    @XmlElement(name = "AccidentStatement")
    protected String accidentStatement;

    /**
     * Gets the value of the claimPartyRoleType property.
     *
     * @return possible object is
     * {@link ClaimPartyRoleType }
     */
    public ClaimPartyRoleType getClaimPartyRoleType() {
        return claimPartyRoleType;
    }

    /**
     * Sets the value of the claimPartyRoleType property.
     *
     * @param value allowed object is
     *              {@link ClaimPartyRoleType }
     */
    public void setClaimPartyRoleType(ClaimPartyRoleType value) {
        this.claimPartyRoleType = value;
    }

    /**
     * Gets the value of the claimPartyAddressType property.
     *
     * @return possible object is
     * {@link ClaimPartyAddressType }
     */
    public ClaimPartyAddressType getClaimPartyAddressType() {
        return claimPartyAddressType;
    }

    /**
     * Sets the value of the claimPartyAddressType property.
     *
     * @param value allowed object is
     *              {@link ClaimPartyAddressType }
     */
    public void setClaimPartyAddressType(ClaimPartyAddressType value) {
        this.claimPartyAddressType = value;
    }

    /**
     * Gets the value of the claimPartyInjured property.
     *
     * @return possible object is
     * {@link ClaimPartyInjured }
     */
    public ClaimPartyInjured getClaimPartyInjured() {
        return claimPartyInjured;
    }

    /**
     * Sets the value of the claimPartyInjured property.
     *
     * @param value allowed object is
     *              {@link ClaimPartyInjured }
     */
    public void setClaimPartyInjured(ClaimPartyInjured value) {
        this.claimPartyInjured = value;
    }

    /**
     * Gets the value of the claimPartyContact property.
     *
     * @return possible object is
     * {@link ClaimContactType }
     */
    public ClaimContactType getClaimPartyContact() {
        return claimPartyContact;
    }

    /**
     * Sets the value of the claimPartyContact property.
     *
     * @param value allowed object is
     *              {@link ClaimContactType }
     */
    public void setClaimPartyContact(ClaimContactType value) {
        this.claimPartyContact = value;
    }

    /**
     * Gets the value of the accidentStatement property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccidentStatement() {
        return accidentStatement;
    }

    /**
     * Sets the value of the accidentStatement property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccidentStatement(String value) {
        this.accidentStatement = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ClaimPartyRoleType {

        /**
         * Collapsed on read, as with every code attribute wrapper here.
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
    public static class ClaimPartyInjured {

        /**
         * A missing attribute gives code == null, not an empty string.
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
    public static class ClaimPartyAddressType {

        /**
         * Declared after ClaimPartyInjured in source; the XML order comes from the outer class's
         * propOrder, not from nested class order.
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

}

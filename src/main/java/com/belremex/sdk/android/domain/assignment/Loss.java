package com.belremex.sdk.android.domain.assignment;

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
 * Fields, not getters, are bound, so renaming a getter leaves the XML unchanged, but renaming a
 * field breaks the propOrder entry that names it. Marshalled child elements follow propOrder, so
 * reordering that list changes the output document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "catastropheCode",
    "injuryFlag",
    "theftFlag",
    "lossMemoText",
    "lossDateTime",
    "lossReportedDateTime",
    "lossLocation"
})
@XmlRootElement(name = "Loss")
public class Loss {

    // Unset fields stay null; JAXB omits a null element on marshal and leaves the field null when
    // the element is absent on unmarshal.
    @XmlElement(name = "CatastropheCode")
    protected String catastropheCode;
    @XmlElement(name = "InjuryFlag")
    protected InjuryFlag injuryFlag;
    @XmlElement(name = "TheftFlag")
    protected TheftFlag theftFlag;
    @XmlElement(name = "LossMemoText")
    protected String lossMemoText;
    // The field is a Calendar but is bound as a String through Adapter1, so the text form of the
    // date-time is whatever that adapter produces and accepts. The XML schema type is dateTime.
    @XmlElement(name = "LossDateTime", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar lossDateTime;
    // Uses the same Adapter1 binding as lossDateTime, so both timestamps are read and written in
    // one text format.
    @XmlElement(name = "LossReportedDateTime", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar lossReportedDateTime;
    // The location is a nested AddressType element, not a flat string, so callers build an
    // AddressType to set it.
    @XmlElement(name = "LossLocation")
    protected AddressType lossLocation;

    /**
     * Gets the value of the catastropheCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCatastropheCode() {
        return catastropheCode;
    }

    /**
     * Sets the value of the catastropheCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCatastropheCode(String value) {
        this.catastropheCode = value;
    }

    /**
     * Gets the value of the injuryFlag property.
     *
     * @return
     *     possible object is
     *     {@link InjuryFlag }
     *
     */
    public InjuryFlag getInjuryFlag() {
        return injuryFlag;
    }

    /**
     * Sets the value of the injuryFlag property.
     *
     * @param value
     *     allowed object is
     *     {@link InjuryFlag }
     *
     */
    public void setInjuryFlag(InjuryFlag value) {
        this.injuryFlag = value;
    }

    /**
     * Gets the value of the theftFlag property.
     *
     * @return
     *     possible object is
     *     {@link TheftFlag }
     *
     */
    public TheftFlag getTheftFlag() {
        return theftFlag;
    }

    /**
     * Sets the value of the theftFlag property.
     *
     * @param value
     *     allowed object is
     *     {@link TheftFlag }
     *
     */
    public void setTheftFlag(TheftFlag value) {
        this.theftFlag = value;
    }

    /**
     * Gets the value of the lossMemoText property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLossMemoText() {
        return lossMemoText;
    }

    /**
     * Sets the value of the lossMemoText property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLossMemoText(String value) {
        this.lossMemoText = value;
    }

    /**
     * Gets the value of the lossDateTime property.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     */
    public Calendar getLossDateTime() {
        return lossDateTime;
    }

    /**
     * Sets the value of the lossDateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setLossDateTime(Calendar value) {
        this.lossDateTime = value;
    }

    /**
     * Gets the value of the lossReportedDateTime property.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     *
     */
    public Calendar getLossReportedDateTime() {
        return lossReportedDateTime;
    }

    /**
     * Sets the value of the lossReportedDateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setLossReportedDateTime(Calendar value) {
        this.lossReportedDateTime = value;
    }

    /**
     * Gets the value of the lossLocation property.
     *
     * @return
     *     possible object is
     *     {@link AddressType }
     *
     */
    public AddressType getLossLocation() {
        return lossLocation;
    }

    /**
     * Sets the value of the lossLocation property.
     *
     * @param value
     *     allowed object is
     *     {@link AddressType }
     *
     */
    public void setLossLocation(AddressType value) {
        this.lossLocation = value;
    }


    // Wraps a single required "code" attribute, so the flag appears as an empty element whose
    // value is carried in the attribute, not in element text.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InjuryFlag {

        /**
         * CollapsedStringAdapter trims the attribute value and collapses inner whitespace runs to
         * single spaces on unmarshal. A padded code therefore compares equal to the bare one after
         * reading.
         */
        @XmlAttribute(name = "code", required = true)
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

    // Same shape as InjuryFlag: one required, whitespace-collapsed "code" attribute on an
    // otherwise empty element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TheftFlag {

        @XmlAttribute(name = "code", required = true)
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

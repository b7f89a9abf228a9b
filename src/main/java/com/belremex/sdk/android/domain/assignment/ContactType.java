package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContactType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType", namespace = "http://services.mycccportal.com/CCC/Commontypes", propOrder = {
        "businessPhone",
        "homePhone1",
        "homePhone2",
        "cellPhone",
        "dayPhone",
        "eveningPhone",
        "homeFax",
        "businessFax",
        "otherPhoneNumber",
        "email",
        "url"
})
public class ContactType {

    // Every phone slot is a TelephoneType and optional. An unset slot is null and is left out of
    // the XML, not written empty.
    @XmlElement(name = "BusinessPhone")
    protected TelephoneType businessPhone;

    // HomePhone1 and HomePhone2 are separate elements, not a list; a third number has no slot
    // except OtherPhoneNumber.
    @XmlElement(name = "HomePhone1")
    protected TelephoneType homePhone1;

    @XmlElement(name = "HomePhone2")
    protected TelephoneType homePhone2;

    @XmlElement(name = "CellPhone")
    protected TelephoneType cellPhone;

    @XmlElement(name = "DayPhone")
    protected TelephoneType dayPhone;

    @XmlElement(name = "EveningPhone")
    protected TelephoneType eveningPhone;

    // Fax numbers share TelephoneType with voice numbers; only the element name tells them apart.
    @XmlElement(name = "HomeFax")
    protected TelephoneType homeFax;

    @XmlElement(name = "BusinessFax")
    protected TelephoneType businessFax;

    @XmlElement(name = "OtherPhoneNumber")
    protected TelephoneType otherPhoneNumber;

    // Email and Url are plain strings with no format check here.
    @XmlElement(name = "Email")
    protected String email;

    // Last in propOrder; new elements must be added to that list too or the JAXB context fails to
    // build.
    @XmlElement(name = "Url")
    protected String url;

    /**
     * Gets the value of the businessPhone property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getBusinessPhone() {
        return businessPhone;
    }

    /**
     * Sets the value of the businessPhone property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setBusinessPhone(TelephoneType value) {
        this.businessPhone = value;
    }

    /**
     * Gets the value of the homePhone1 property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getHomePhone1() {
        return homePhone1;
    }

    /**
     * Sets the value of the homePhone1 property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setHomePhone1(TelephoneType value) {
        this.homePhone1 = value;
    }

    /**
     * Gets the value of the homePhone2 property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getHomePhone2() {
        return homePhone2;
    }

    /**
     * Sets the value of the homePhone2 property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setHomePhone2(TelephoneType value) {
        this.homePhone2 = value;
    }

    /**
     * Gets the value of the cellPhone property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getCellPhone() {
        return cellPhone;
    }

    /**
     * Sets the value of the cellPhone property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setCellPhone(TelephoneType value) {
        this.cellPhone = value;
    }

    /**
     * Gets the value of the dayPhone property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getDayPhone() {
        return dayPhone;
    }

    /**
     * Sets the value of the dayPhone property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setDayPhone(TelephoneType value) {
        this.dayPhone = value;
    }

    /**
     * Gets the value of the eveningPhone property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getEveningPhone() {
        return eveningPhone;
    }

    /**
     * Sets the value of the eveningPhone property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setEveningPhone(TelephoneType value) {
        this.eveningPhone = value;
    }

    /**
     * Gets the value of the homeFax property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getHomeFax() {
        return homeFax;
    }

    /**
     * Sets the value of the homeFax property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setHomeFax(TelephoneType value) {
        this.homeFax = value;
    }

    /**
     * Gets the value of the businessFax property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getBusinessFax() {
        return businessFax;
    }

    /**
     * Sets the value of the businessFax property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setBusinessFax(TelephoneType value) {
        this.businessFax = value;
    }

    /**
     * Gets the value of the otherPhoneNumber property.
     *
     * @return possible object is
     * {@link TelephoneType }
     */
    public TelephoneType getOtherPhoneNumber() {
        return otherPhoneNumber;
    }

    /**
     * Sets the value of the otherPhoneNumber property.
     *
     * @param value allowed object is
     *              {@link TelephoneType }
     */
    public void setOtherPhoneNumber(TelephoneType value) {
        this.otherPhoneNumber = value;
    }

    /**
     * Gets the value of the email property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrl(String value) {
        this.url = value;
    }

}

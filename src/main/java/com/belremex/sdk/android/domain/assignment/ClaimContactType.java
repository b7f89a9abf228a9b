package com.belremex.sdk.android.domain.assignment;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ClaimContactType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimContactType", namespace = "http://services.mycccportal.com/CCC/Commontypes", propOrder = {
        "personCompanyIndicator",
        "companyName",
        "companyOfficeID",
        "companyOfficeType",
        "companyGovtId",
        "companyFedTaxInfo",
        "title",
        "firstName",
        "middleName",
        "lastName",
        "suffix",
        "nickName",
        "salutation",
        "verbalGreeting",
        "writtenGreeting",
        "driversLicenseNumber",
        "driverLicenseState",
        "driversLicenseExpirationDate",
        "contact",
        "address"
})
public class ClaimContactType {

    // The only required element of the contact. Its code attribute, not the presence of name or
    // company fields, marks a person or a company; other fields are not checked against it here.
    @XmlElement(name = "PersonCompanyIndicator", required = true)
    protected PersonCompanyIndicator personCompanyIndicator;

    // The company fields and the person name fields below are all optional and can be filled
    // together; nothing in this class enforces one group over the other.
    @XmlElement(name = "CompanyName")
    protected String companyName;

    @XmlElement(name = "CompanyOfficeID")
    protected String companyOfficeID;

    @XmlElement(name = "CompanyOfficeType")
    protected String companyOfficeType;

    // Plain string, taken and written as is. No format check or whitespace collapsing is done
    // here, unlike the code attributes.
    @XmlElement(name = "CompanyGovtId")
    protected String companyGovtId;

    @XmlElement(name = "CompanyFedTaxInfo")
    protected String companyFedTaxInfo;

    @XmlElement(name = "Title")
    protected String title;

    @XmlElement(name = "FirstName")
    protected String firstName;

    @XmlElement(name = "MiddleName")
    protected String middleName;

    @XmlElement(name = "LastName")
    protected String lastName;

    @XmlElement(name = "Suffix")
    protected String suffix;

    @XmlElement(name = "NickName")
    protected String nickName;

    @XmlElement(name = "Salutation")
    protected String salutation;

    @XmlElement(name = "VerbalGreeting")
    protected String verbalGreeting;

    @XmlElement(name = "WrittenGreeting")
    protected String writtenGreeting;

    @XmlElement(name = "DriversLicenseNumber")
    protected String driversLicenseNumber;

    // Uses StateCodeType rather than a string, so its mapping lives in that type. The element name
    // is DriverLicenseState, while the neighbouring elements use DriversLicense.
    @XmlElement(name = "DriverLicenseState")
    protected StateCodeType driverLicenseState;

    // Mapped as an xs:date through Adapter2, not Adapter1 as used for the Claim date-time, so only
    // the date part is expected on the XML side. type = String.class must match the adapter's XML
    // type.
    @XmlElement(name = "DriversLicenseExpirationDate", type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Calendar driversLicenseExpirationDate;

    // Phone and email details are nested in ContactType, not held as flat fields on this class.
    @XmlElement(name = "Contact")
    protected ContactType contact;

    // Serialized last, after Contact, as set by propOrder; any new element must be placed in that
    // list.
    @XmlElement(name = "Address")
    protected AddressType address;

    /**
     * Gets the value of the personCompanyIndicator property.
     *
     * @return possible object is
     * {@link PersonCompanyIndicator }
     */
    public PersonCompanyIndicator getPersonCompanyIndicator() {
        return personCompanyIndicator;
    }

    /**
     * Sets the value of the personCompanyIndicator property.
     *
     * @param value allowed object is
     *              {@link PersonCompanyIndicator }
     */
    public void setPersonCompanyIndicator(PersonCompanyIndicator value) {
        this.personCompanyIndicator = value;
    }

    /**
     * Gets the value of the companyName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Sets the value of the companyName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompanyName(String value) {
        this.companyName = value;
    }

    /**
     * Gets the value of the companyOfficeID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompanyOfficeID() {
        return companyOfficeID;
    }

    /**
     * Sets the value of the companyOfficeID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompanyOfficeID(String value) {
        this.companyOfficeID = value;
    }

    /**
     * Gets the value of the companyOfficeType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompanyOfficeType() {
        return companyOfficeType;
    }

    /**
     * Sets the value of the companyOfficeType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompanyOfficeType(String value) {
        this.companyOfficeType = value;
    }

    /**
     * Gets the value of the companyGovtId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompanyGovtId() {
        return companyGovtId;
    }

    /**
     * Sets the value of the companyGovtId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompanyGovtId(String value) {
        this.companyGovtId = value;
    }

    /**
     * Gets the value of the companyFedTaxInfo property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompanyFedTaxInfo() {
        return companyFedTaxInfo;
    }

    /**
     * Sets the value of the companyFedTaxInfo property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompanyFedTaxInfo(String value) {
        this.companyFedTaxInfo = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the firstName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the middleName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Sets the value of the middleName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMiddleName(String value) {
        this.middleName = value;
    }

    /**
     * Gets the value of the lastName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLastName(String value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the suffix property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Sets the value of the suffix property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSuffix(String value) {
        this.suffix = value;
    }

    /**
     * Gets the value of the nickName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * Sets the value of the nickName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNickName(String value) {
        this.nickName = value;
    }

    /**
     * Gets the value of the salutation property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSalutation() {
        return salutation;
    }

    /**
     * Sets the value of the salutation property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSalutation(String value) {
        this.salutation = value;
    }

    /**
     * Gets the value of the verbalGreeting property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVerbalGreeting() {
        return verbalGreeting;
    }

    /**
     * Sets the value of the verbalGreeting property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVerbalGreeting(String value) {
        this.verbalGreeting = value;
    }

    /**
     * Gets the value of the writtenGreeting property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getWrittenGreeting() {
        return writtenGreeting;
    }

    /**
     * Sets the value of the writtenGreeting property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setWrittenGreeting(String value) {
        this.writtenGreeting = value;
    }

    /**
     * Gets the value of the driversLicenseNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDriversLicenseNumber() {
        return driversLicenseNumber;
    }

    /**
     * Sets the value of the driversLicenseNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDriversLicenseNumber(String value) {
        this.driversLicenseNumber = value;
    }

    /**
     * Gets the value of the driverLicenseState property.
     *
     * @return possible object is
     * {@link StateCodeType }
     */
    public StateCodeType getDriverLicenseState() {
        return driverLicenseState;
    }

    /**
     * Sets the value of the driverLicenseState property.
     *
     * @param value allowed object is
     *              {@link StateCodeType }
     */
    public void setDriverLicenseState(StateCodeType value) {
        this.driverLicenseState = value;
    }

    /**
     * Gets the value of the driversLicenseExpirationDate property.
     *
     * @return possible object is
     * {@link Calendar }
     */
    public Calendar getDriversLicenseExpirationDate() {
        return driversLicenseExpirationDate;
    }

    /**
     * Sets the value of the driversLicenseExpirationDate property.
     *
     * @param value allowed object is
     *              {@link Calendar }
     */
    public void setDriversLicenseExpirationDate(Calendar value) {
        this.driversLicenseExpirationDate = value;
    }

    /**
     * Gets the value of the contact property.
     *
     * @return possible object is
     * {@link ContactType }
     */
    public ContactType getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     *
     * @param value allowed object is
     *              {@link ContactType }
     */
    public void setContact(ContactType value) {
        this.contact = value;
    }

    /**
     * Gets the value of the address property.
     *
     * @return possible object is
     * {@link AddressType }
     */
    public AddressType getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     *
     * @param value allowed object is
     *              {@link AddressType }
     */
    public void setAddress(AddressType value) {
        this.address = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PersonCompanyIndicator {

        /**
         * The indicator code is collapsed for whitespace, so " P " and "P" unmarshal to the same
         * value.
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

package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Java model object that represents ThirdParty from assignment domain
 */
@javax.xml.bind.annotation.XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ThirdParty")
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
        "thirdPartyInsuranceCarrierName",
        "thirdPartyClaimNumber",
        "policy"
})
public class ThirdParty {

    // Element order on output follows propOrder on the class, not the order of these fields, so a
    // field rename must be mirrored in that list.
    @XmlElement(name = "ThirdPartyInsuranceCarrierName")
    protected String thirdPartyInsuranceCarrierName;
    @XmlElement(name = "ThirdPartyClaimNumber")
    protected String thirdPartyClaimNumber;
    // Policy is the only element here with an explicit namespace, so it is read and written in the
    // common types namespace while the two string elements use the default from the enclosing
    // schema.
    @XmlElement(name = "Policy", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected Policy policy;

    /**
     * Gets the value of the thirdPartyInsuranceCarrierName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThirdPartyInsuranceCarrierName() {
        return thirdPartyInsuranceCarrierName;
    }

    /**
     * Sets the value of the thirdPartyInsuranceCarrierName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThirdPartyInsuranceCarrierName(String value) {
        this.thirdPartyInsuranceCarrierName = value;
    }

    /**
     * Gets the value of the thirdPartyClaimNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThirdPartyClaimNumber() {
        return thirdPartyClaimNumber;
    }

    /**
     * Sets the value of the thirdPartyClaimNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThirdPartyClaimNumber(String value) {
        this.thirdPartyClaimNumber = value;
    }

    /**
     * Gets the value of the policy property.
     *
     * @return possible object is
     * {@link Policy }
     */
    public Policy getPolicy() {
        return policy;
    }

    /**
     * Sets the value of the policy property.
     *
     * @param value allowed object is
     *              {@link Policy }
     */
    public void setPolicy(Policy value) {
        // Passing null clears the property, and the Policy element is then left out when this
        // object is marshalled.
        this.policy = value;
    }

}

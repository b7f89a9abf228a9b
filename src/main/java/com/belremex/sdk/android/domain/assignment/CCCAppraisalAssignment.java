package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Top-level message: the header and assignment are required elements and Version is a required
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transactionControlHeader",
    "cccAssignment"
})
@XmlRootElement(name = "CCCAppraisalAssignment")
public class CCCAppraisalAssignment {

    // The header lives in a different namespace from the rest of the message; changing it breaks
    // matching on read.
    @XmlElement(name = "TransactionControlHeader", namespace = "http://services.mycccportal.com/CCC/TransactionHeader", required = true)
    protected TransactionControlHeader transactionControlHeader;
    @XmlElement(name = "CCCAssignment", required = true)
    protected CCCAssignment cccAssignment;
    // Written as an attribute on the root element, not as a child element.
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    /**
     * Gets the value of the transactionControlHeader property.
     * 
     * @return
     *     possible object is
     *     {@link TransactionControlHeader }
     *     
     */
    public TransactionControlHeader getTransactionControlHeader() {
        return transactionControlHeader;
    }

    /**
     * Sets the value of the transactionControlHeader property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransactionControlHeader }
     *     
     */
    public void setTransactionControlHeader(TransactionControlHeader value) {
        this.transactionControlHeader = value;
    }

    /**
     * Gets the value of the cccAssignment property.
     * 
     * @return
     *     possible object is
     *     {@link CCCAssignment }
     *     
     */
    public CCCAssignment getCCCAssignment() {
        return cccAssignment;
    }

    /**
     * Sets the value of the cccAssignment property.
     * 
     * @param value
     *     allowed object is
     *     {@link CCCAssignment }
     *     
     */
    public void setCCCAssignment(CCCAssignment value) {
        this.cccAssignment = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}

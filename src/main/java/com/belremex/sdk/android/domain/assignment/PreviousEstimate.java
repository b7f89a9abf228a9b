package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Both values are plain strings, not booleans, so any text passes binding; only whitespace is
 * normalised.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "previousEstimateExists",
    "previousEstimatePaid"
})
@XmlRootElement(name = "PreviousEstimate")
public class PreviousEstimate {

    // CollapsedStringAdapter applies to element text here, so leading and trailing whitespace is
    // trimmed on read.
    @XmlElement(name = "PreviousEstimateExists")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String previousEstimateExists;
    @XmlElement(name = "PreviousEstimatePaid")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String previousEstimatePaid;

    /**
     * Gets the value of the previousEstimateExists property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPreviousEstimateExists() {
        return previousEstimateExists;
    }

    /**
     * Sets the value of the previousEstimateExists property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPreviousEstimateExists(String value) {
        this.previousEstimateExists = value;
    }

    /**
     * Gets the value of the previousEstimatePaid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPreviousEstimatePaid() {
        return previousEstimatePaid;
    }

    /**
     * Sets the value of the previousEstimatePaid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPreviousEstimatePaid(String value) {
        this.previousEstimatePaid = value;
    }

}

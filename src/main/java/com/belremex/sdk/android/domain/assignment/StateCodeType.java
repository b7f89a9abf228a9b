package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A named schema type in Commontypes, used as the type of other elements rather than as a root
 * element, so it has no XmlRootElement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StateCodeType", namespace = "http://services.mycccportal.com/CCC/Commontypes")
public class StateCodeType {

    /**
     * The code attribute is required and whitespace-collapsed on read, so " CA " arrives as "CA".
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

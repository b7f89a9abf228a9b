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
 * Element order on output follows propOrder; renaming a field without updating the list breaks the
 * binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "assignmentActionCode",
    "predictiveMOIRequestID",
    "activeScheduleIndicator"
})
@XmlRootElement(name = "AssignmentAdministration")
public class AssignmentAdministration {

    // The only required element here; marshalling does not enforce it, so callers must set it
    // before sending.
    @XmlElement(name = "AssignmentActionCode", required = true)
    protected AssignmentActionCode assignmentActionCode;
    // Optional identifier kept as plain text with no whitespace collapsing.
    @XmlElement(name = "PredictiveMOIRequestID")
    protected String predictiveMOIRequestID;
    // Optional wrapper; when present its code attribute is required.
    @XmlElement(name = "ActiveScheduleIndicator")
    protected ActiveScheduleIndicator activeScheduleIndicator;

    /**
     * Gets the value of the assignmentActionCode property.
     * 
     * @return
     *     possible object is
     *     {@link AssignmentActionCode }
     *     
     */
    public AssignmentActionCode getAssignmentActionCode() {
        return assignmentActionCode;
    }

    /**
     * Sets the value of the assignmentActionCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link AssignmentActionCode }
     *     
     */
    public void setAssignmentActionCode(AssignmentActionCode value) {
        this.assignmentActionCode = value;
    }

    /**
     * Gets the value of the predictiveMOIRequestID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPredictiveMOIRequestID() {
        return predictiveMOIRequestID;
    }

    /**
     * Sets the value of the predictiveMOIRequestID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPredictiveMOIRequestID(String value) {
        this.predictiveMOIRequestID = value;
    }

    /**
     * Gets the value of the activeScheduleIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link ActiveScheduleIndicator }
     *     
     */
    public ActiveScheduleIndicator getActiveScheduleIndicator() {
        return activeScheduleIndicator;
    }

    /**
     * Sets the value of the activeScheduleIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActiveScheduleIndicator }
     *     
     */
    public void setActiveScheduleIndicator(ActiveScheduleIndicator value) {
        this.activeScheduleIndicator = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="AssignmentActionCode_Enum">
     *       &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AssignmentActionCode {

        /**
         * CollapsedStringAdapter trims and collapses inner whitespace, so "  A  B " is read as "A
         * B".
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="ActiveScheduleIndicator_Enum">
     *       &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ActiveScheduleIndicator {

        /**
         * Same collapsing applies, so codes compare equal despite stray spaces in the source XML.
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

}

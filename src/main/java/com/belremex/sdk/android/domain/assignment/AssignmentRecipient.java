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
 * propOrder fixes element order; DateAssigned sits between the type and the inspection method on
 * output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "assignmentRecipientID",
    "assignmentRecipientType",
    "dateAssigned",
    "inspectionMethod",
    "instructionsToEstimator",
    "inspectionRequirements",
    "assignedBy"
})
@XmlRootElement(name = "AssignmentRecipient")
public class AssignmentRecipient {

    // Required by the schema but not checked on set; null is still accepted here.
    @XmlElement(name = "AssignmentRecipientID", required = true)
    protected String assignmentRecipientID;
    // A required wrapper whose value lives in its code attribute, not in element text.
    @XmlElement(name = "AssignmentRecipientType", required = true)
    protected AssignmentRecipientType assignmentRecipientType;
    // Bound as xsd:dateTime text through Adapter1; left out of the output when null.
    @XmlElement(name = "DateAssigned", type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar dateAssigned;
    // Required wrapper object; the code attribute inside it carries the actual method value.
    @XmlElement(name = "InspectionMethod", required = true)
    protected InspectionMethod inspectionMethod;
    // The remaining three elements are optional free text and are not whitespace-collapsed.
    @XmlElement(name = "InstructionsToEstimator")
    protected String instructionsToEstimator;
    @XmlElement(name = "InspectionRequirements")
    protected String inspectionRequirements;
    @XmlElement(name = "AssignedBy")
    protected String assignedBy;

    /**
     * Gets the value of the assignmentRecipientID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssignmentRecipientID() {
        return assignmentRecipientID;
    }

    /**
     * Sets the value of the assignmentRecipientID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssignmentRecipientID(String value) {
        this.assignmentRecipientID = value;
    }

    /**
     * Gets the value of the assignmentRecipientType property.
     * 
     * @return
     *     possible object is
     *     {@link AssignmentRecipientType }
     *     
     */
    public AssignmentRecipientType getAssignmentRecipientType() {
        return assignmentRecipientType;
    }

    /**
     * Sets the value of the assignmentRecipientType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AssignmentRecipientType }
     *     
     */
    public void setAssignmentRecipientType(AssignmentRecipientType value) {
        this.assignmentRecipientType = value;
    }

    /**
     * Gets the value of the dateAssigned property.
     * 
     * @return
     *     possible object is
     *     {@link Calendar }
     *     
     */
    public Calendar getDateAssigned() {
        return dateAssigned;
    }

    /**
     * Sets the value of the dateAssigned property.
     * 
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *     
     */
    public void setDateAssigned(Calendar value) {
        this.dateAssigned = value;
    }

    /**
     * Gets the value of the inspectionMethod property.
     * 
     * @return
     *     possible object is
     *     {@link InspectionMethod }
     *     
     */
    public InspectionMethod getInspectionMethod() {
        return inspectionMethod;
    }

    /**
     * Sets the value of the inspectionMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link InspectionMethod }
     *     
     */
    public void setInspectionMethod(InspectionMethod value) {
        this.inspectionMethod = value;
    }

    /**
     * Gets the value of the instructionsToEstimator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstructionsToEstimator() {
        return instructionsToEstimator;
    }

    /**
     * Sets the value of the instructionsToEstimator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstructionsToEstimator(String value) {
        this.instructionsToEstimator = value;
    }

    /**
     * Gets the value of the inspectionRequirements property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInspectionRequirements() {
        return inspectionRequirements;
    }

    /**
     * Sets the value of the inspectionRequirements property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInspectionRequirements(String value) {
        this.inspectionRequirements = value;
    }

    /**
     * Gets the value of the assignedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssignedBy() {
        return assignedBy;
    }

    /**
     * Sets the value of the assignedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssignedBy(String value) {
        this.assignedBy = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="InspectionMethod_Enum">
     *       &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InspectionMethod {

        /**
         * Code text is collapsed, so leading, trailing and repeated spaces are removed before use.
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
     *     &lt;extension base="AssignmentRecipientType_Enum">
     *       &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AssignmentRecipientType {

        /**
         * Collapsing means a code padded with spaces still reads as its trimmed value.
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

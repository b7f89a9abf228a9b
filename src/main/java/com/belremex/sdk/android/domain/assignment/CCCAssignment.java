package com.belremex.sdk.android.domain.assignment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder sets the child order on output; required children are administration, recipient and
 * claim.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "assignmentAdministration",
    "assignmentRecipient",
    "claim",
    "vehicle",
    "appointment",
    "claimParty",
    "loss",
    "policy",
    "thirdParty"
})
@XmlRootElement(name = "CCCAssignment")
public class CCCAssignment {

    @XmlElement(name = "AssignmentAdministration", required = true)
    protected AssignmentAdministration assignmentAdministration;
    @XmlElement(name = "AssignmentRecipient", required = true)
    protected AssignmentRecipient assignmentRecipient;
    @XmlElement(name = "Claim", required = true)
    protected Claim claim;
    @XmlElement(name = "Vehicle")
    protected Vehicle vehicle;
    @XmlElement(name = "Appointment")
    protected Appointment appointment;
    // A repeated element; a missing one unmarshals to an empty list on first access rather than
    // null.
    @XmlElement(name = "ClaimParty")
    protected List<ClaimParty> claimParty;
    @XmlElement(name = "Loss")
    protected Loss loss;
    // Policy is read in the common-types namespace, unlike its siblings.
    @XmlElement(name = "Policy", namespace = "http://services.mycccportal.com/CCC/Commontypes")
    protected Policy policy;
    @XmlElement(name = "ThirdParty")
    protected ThirdParty thirdParty;

    /**
     * Gets the value of the assignmentAdministration property.
     * 
     * @return
     *     possible object is
     *     {@link AssignmentAdministration }
     *     
     */
    public AssignmentAdministration getAssignmentAdministration() {
        return assignmentAdministration;
    }

    /**
     * Sets the value of the assignmentAdministration property.
     * 
     * @param value
     *     allowed object is
     *     {@link AssignmentAdministration }
     *     
     */
    public void setAssignmentAdministration(AssignmentAdministration value) {
        this.assignmentAdministration = value;
    }

    /**
     * Gets the value of the assignmentRecipient property.
     * 
     * @return
     *     possible object is
     *     {@link AssignmentRecipient }
     *     
     */
    public AssignmentRecipient getAssignmentRecipient() {
        return assignmentRecipient;
    }

    /**
     * Sets the value of the assignmentRecipient property.
     * 
     * @param value
     *     allowed object is
     *     {@link AssignmentRecipient }
     *     
     */
    public void setAssignmentRecipient(AssignmentRecipient value) {
        this.assignmentRecipient = value;
    }

    /**
     * Gets the value of the claim property.
     * 
     * @return
     *     possible object is
     *     {@link Claim }
     *     
     */
    public Claim getClaim() {
        return claim;
    }

    /**
     * Sets the value of the claim property.
     * 
     * @param value
     *     allowed object is
     *     {@link Claim }
     *     
     */
    public void setClaim(Claim value) {
        this.claim = value;
    }

    /**
     * Gets the value of the vehicle property.
     * 
     * @return
     *     possible object is
     *     {@link Vehicle }
     *     
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Sets the value of the vehicle property.
     * 
     * @param value
     *     allowed object is
     *     {@link Vehicle }
     *     
     */
    public void setVehicle(Vehicle value) {
        this.vehicle = value;
    }

    /**
     * Gets the value of the appointment property.
     * 
     * @return
     *     possible object is
     *     {@link Appointment }
     *     
     */
    public Appointment getAppointment() {
        return appointment;
    }

    /**
     * Sets the value of the appointment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Appointment }
     *     
     */
    public void setAppointment(Appointment value) {
        this.appointment = value;
    }

    /**
     * Gets the value of the claimParty property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the claimParty property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getClaimParty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClaimParty }
     * 
     * 
     */
    public List<ClaimParty> getClaimParty() {
    	// Lazy creation means getClaimParty never returns null, and entries are added through the
    	// returned list because there is no setter.
    	if (claimParty == null) {
    		claimParty = new ArrayList<ClaimParty>();
    	}
    	return claimParty;
    }

    /**
     * Gets the value of the loss property.
     * 
     * @return
     *     possible object is
     *     {@link Loss }
     *     
     */
    public Loss getLoss() {
        return loss;
    }

    /**
     * Sets the value of the loss property.
     * 
     * @param value
     *     allowed object is
     *     {@link Loss }
     *     
     */
    public void setLoss(Loss value) {
        this.loss = value;
    }

    /**
     * Gets the value of the policy property.
     * 
     * @return
     *     possible object is
     *     {@link Policy }
     *     
     */
    public Policy getPolicy() {
        return policy;
    }

    /**
     * Sets the value of the policy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Policy }
     *     
     */
    public void setPolicy(Policy value) {
        this.policy = value;
    }

    /**
     * Gets the value of the thirdParty property.
     * 
     * @return
     *     possible object is
     *     {@link ThirdParty }
     *     
     */
    public ThirdParty getThirdParty() {
        return thirdParty;
    }

    /**
     * Sets the value of the thirdParty property.
     * 
     * @param value
     *     allowed object is
     *     {@link ThirdParty }
     *     
     */
    public void setThirdParty(ThirdParty value) {
        this.thirdParty = value;
    }

}

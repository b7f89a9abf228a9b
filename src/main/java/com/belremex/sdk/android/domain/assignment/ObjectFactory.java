/*
 * Supplies JAXB with a factory method for each bound class of the assignment model, both top-level
 * types such as Loss, Policy and Vehicle and their nested static classes. Each call returns a new
 * empty instance. Nothing is cached or shared between calls, and the class holds no state, so the
 * methods can be called in any order. Callers fill the returned objects through their setters
 * before marshalling. When JAXB unmarshals, it builds the same types through this registry.
 */
package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    
    /**
     * JAXB creates the registry by reflection, so this public no-argument constructor must stay.
     * The class has no fields, so any two instances behave the same.
     */
    public ObjectFactory() {
    }

    
    /**
     * The new Loss has all seven fields null. JAXB leaves out null element fields when
     * marshalling, so an unfilled Loss writes as an empty Loss element.
     */
    public Loss createLoss() {
        return new Loss();
    }

    public AssignmentRecipient createAssignmentRecipient() {
        return new AssignmentRecipient();
    }

    public ClaimParty createClaimParty() {
        return new ClaimParty();
    }

    public Claim createClaim() {
        return new Claim();
    }

    /**
     * Policy and its elements bind to the common-types namespace, not the default one. Its start
     * and expiration dates pass through Adapter2 as xs:date, while Loss dates use Adapter1 as
     * xs:dateTime.
     */
    public Policy createPolicy() {
        return new Policy();
    }

    public AssignmentAdministration createAssignmentAdministration() {
        return new AssignmentAdministration();
    }

    public Vehicle createVehicle() {
        return new Vehicle();
    }

    public TransactionControlHeader createTransactionControlHeader() {
        return new TransactionControlHeader();
    }

    /**
     * Factories for nested classes join the outer and inner class names. For example,
     * Vehicle.Options becomes createVehicleOptions.
     */
    public Vehicle.Options createVehicleOptions() {
        return new Vehicle.Options();
    }

    public Vehicle.ImpactPoint createVehicleImpactPoint() {
        return new Vehicle.ImpactPoint();
    }

    public Vehicle.VehicleLocation createVehicleVehicleLocation() {
        return new Vehicle.VehicleLocation();
    }

    public Vehicle.VehicleUsage createVehicleVehicleUsage() {
        return new Vehicle.VehicleUsage();
    }

    public Policy.Agent createPolicyAgent() {
        return new Policy.Agent();
    }

    public ClaimContactType createClaimContactType() {
        return new ClaimContactType();
    }

    /**
     * InjuryFlag marks its code attribute as required, but the new instance leaves it null. Call
     * setCode before marshalling any document that must match the schema.
     */
    public Loss.InjuryFlag createLossInjuryFlag() {
        return new Loss.InjuryFlag();
    }

    public Loss.TheftFlag createLossTheftFlag() {
        return new Loss.TheftFlag();
    }

    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Both PreviousEstimate values are plain strings. On unmarshal, CollapsedStringAdapter trims
     * them and shrinks each run of inner whitespace to one space, so " Y " is read as "Y".
     */
    public PreviousEstimate createPreviousEstimate() {
        return new PreviousEstimate();
    }

    public Appointment createAppointment() {
        return new Appointment();
    }

    public AssignmentRecipient.AssignmentRecipientType createAssignmentRecipientAssignmentRecipientType() {
        return new AssignmentRecipient.AssignmentRecipientType();
    }

    public AssignmentRecipient.InspectionMethod createAssignmentRecipientInspectionMethod() {
        return new AssignmentRecipient.InspectionMethod();
    }

    public ClaimParty.ClaimPartyRoleType createClaimPartyClaimPartyRoleType() {
        return new ClaimParty.ClaimPartyRoleType();
    }

    public ClaimParty.ClaimPartyAddressType createClaimPartyClaimPartyAddressType() {
        return new ClaimParty.ClaimPartyAddressType();
    }

    public ClaimParty.ClaimPartyInjured createClaimPartyClaimPartyInjured() {
        return new ClaimParty.ClaimPartyInjured();
    }

    public Claim.ClaimTypeCode createClaimClaimTypeCode() {
        return new Claim.ClaimTypeCode();
    }

    public Claim.ClaimTypeDetail createClaimClaimTypeDetail() {
        return new Claim.ClaimTypeDetail();
    }

    public Claim.CCCLossCategory createClaimCCCLossCategory() {
        return new Claim.CCCLossCategory();
    }

    public Claim.RentalCarInUse createClaimRentalCarInUse() {
        return new Claim.RentalCarInUse();
    }

    public Claim.OkToPayFlag createClaimOkToPayFlag() {
        return new Claim.OkToPayFlag();
    }

    public Claim.Adjuster createClaimAdjuster() {
        return new Claim.Adjuster();
    }

    public ThirdParty createThirdParty() {
        return new ThirdParty();
    }

    public Policy.PolicyType createPolicyPolicyType() {
        return new Policy.PolicyType();
    }

    public Policy.NAICLineofBusiness createPolicyNAICLineofBusiness() {
        return new Policy.NAICLineofBusiness();
    }

    public Policy.BookofBusiness createPolicyBookofBusiness() {
        return new Policy.BookofBusiness();
    }

    public Policy.DeductibleType createPolicyDeductibleType() {
        return new Policy.DeductibleType();
    }

    public AssignmentAdministration.AssignmentActionCode createAssignmentAdministrationAssignmentActionCode() {
        return new AssignmentAdministration.AssignmentActionCode();
    }

    public AssignmentAdministration.ActiveScheduleIndicator createAssignmentAdministrationActiveScheduleIndicator() {
        return new AssignmentAdministration.ActiveScheduleIndicator();
    }

    public CCCAssignment createCCCAssignment() {
        return new CCCAssignment();
    }

    /**
     * StateCodeType is a named type in the common-types namespace and has no root-element
     * annotation. It is written only as the content of an enclosing element, and its code
     * attribute is required.
     */
    public StateCodeType createStateCodeType() {
        return new StateCodeType();
    }

    public Vehicle.ConditionCode createVehicleConditionCode() {
        return new Vehicle.ConditionCode();
    }

    public Vehicle.DrivableFlag createVehicleDrivableFlag() {
        return new Vehicle.DrivableFlag();
    }

    public Vehicle.AirbagDeployedFlag createVehicleAirbagDeployedFlag() {
        return new Vehicle.AirbagDeployedFlag();
    }

    public Vehicle.IntentToRepair createVehicleIntentToRepair() {
        return new Vehicle.IntentToRepair();
    }

    public Vehicle.TotalLossFlag createVehicleTotalLossFlag() {
        return new Vehicle.TotalLossFlag();
    }

    public ZipType createZipType() {
        return new ZipType();
    }

    public Vehicle.PaintDetail createVehiclePaintDetail() {
        return new Vehicle.PaintDetail();
    }

    public CCCAppraisalAssignment createCCCAppraisalAssignment() {
        return new CCCAppraisalAssignment();
    }

    public TransactionControlHeader.CCCId createTransactionControlHeaderCCCId() {
        return new TransactionControlHeader.CCCId();
    }

    public TransactionControlHeader.EstimatingSystem createTransactionControlHeaderEstimatingSystem() {
        return new TransactionControlHeader.EstimatingSystem();
    }

    public TelephoneType createTelephoneType() {
        return new TelephoneType();
    }

    public ContactType createContactType() {
        return new ContactType();
    }

    /**
     * Names from deeper nesting chain every level. For example, Vehicle.Options.VehicleOption
     * becomes createVehicleOptionsVehicleOption.
     */
    public Vehicle.Options.VehicleOption createVehicleOptionsVehicleOption() {
        return new Vehicle.Options.VehicleOption();
    }

    public Vehicle.ImpactPoint.ImpactPointNumber createVehicleImpactPointImpactPointNumber() {
        return new Vehicle.ImpactPoint.ImpactPointNumber();
    }

    public Vehicle.ImpactPoint.ImpactAreaCode createVehicleImpactPointImpactAreaCode() {
        return new Vehicle.ImpactPoint.ImpactAreaCode();
    }

    public Vehicle.VehicleLocation.VehicleLocationIndicator createVehicleVehicleLocationVehicleLocationIndicator() {
        return new Vehicle.VehicleLocation.VehicleLocationIndicator();
    }

    public Vehicle.VehicleUsage.UsageCode createVehicleVehicleUsageUsageCode() {
        return new Vehicle.VehicleUsage.UsageCode();
    }

    public Policy.Agent.AgentType createPolicyAgentAgentType() {
        return new Policy.Agent.AgentType();
    }

    /**
     * ClaimContactType.PersonCompanyIndicator follows the same rule: outer class name plus inner
     * class name, with no separator.
     */
    public ClaimContactType.PersonCompanyIndicator createClaimContactTypePersonCompanyIndicator() {
        return new ClaimContactType.PersonCompanyIndicator();
    }

}

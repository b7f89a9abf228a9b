package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

/**
 * A person involved in an incident; AccidentAdvisorClaim lists them.
 */
public class IncidentPerson implements Serializable {
}

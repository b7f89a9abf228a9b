package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

/**
 * The crash details of an incident; AccidentAdvisorClaim carries it.
 */
public class IncidentCrash implements Serializable {
}

/*
 * Empty type with no fields or methods, so instances carry no data.
 */
package com.belremex.sdk.android.domain.accidentadvisor;

public class AccidentAdvisorSSIDResponse {
}

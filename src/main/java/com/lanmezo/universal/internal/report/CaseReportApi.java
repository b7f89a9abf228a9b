/*
 * Retrofit declarations for creating and updating case reports. post creates a report and patch
 * updates the one named in the id path segment. Each has an external twin under the external/
 * prefix that takes the same header and body.
 */
package com.lanmezo.universal.internal.report;

import com.lanmezo.universal.internal.api.Headers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Case reports: the agent side signs with its session token, guests and attendees with the
 * reference (the "external" endpoints).
 */
public interface CaseReportApi {

    /**
     * The response body is parsed as a NewCaseReport; patch expects a report id in its path.
     */
    @POST("case-reports")
    Call<NewCaseReport> post(@Header(Headers.AUTHORIZATION) String authorization, @Body NewCaseReport report);

    @PATCH("case-reports/{id}")
    Call<Void> patch(@Header(Headers.AUTHORIZATION) String authorization, @Path("id") String caseReportId, @Body NewCaseReport report);

    @POST("external/case-reports")
    Call<NewCaseReport> postExternal(@Header(Headers.AUTHORIZATION) String authorization, @Body NewCaseReport report);

    @PATCH("external/case-reports/{id}")
    Call<Void> patchExternal(@Header(Headers.AUTHORIZATION) String authorization, @Path("id") String caseReportId, @Body NewCaseReport report);
}

package com.lanmezo.universal.internal.report;

/**
 * The case report of the agent's last invite, kept until the invited guest calls or the invite is
 * revoked (stored with Gson in the agent preferences).
 */
public class PendingCaseReport {

    /**
     * Gson stores and restores these fields by name, so renaming one loses values already saved.
     */
    public final String caseReportId;
    public final int usecaseId;
    public final String suffix;

    public PendingCaseReport(String caseReportId, int usecaseId, String suffix) {
        this.caseReportId = caseReportId;
        this.usecaseId = usecaseId;
        this.suffix = suffix;
    }
}

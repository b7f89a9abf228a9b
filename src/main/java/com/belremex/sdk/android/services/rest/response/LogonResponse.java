/*
 * Holds the token and the claim details returned for a logon, with plain accessors and no checks.
 */
package com.belremex.sdk.android.services.rest.response;

/**
 * A logon's answer: the session token and the claim it opens.
 */
public class LogonResponse implements java.io.Serializable {

    private String token;
    /**
     * Null until set, like the token, so a caller must check both before use.
     */
    private com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse claimInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse getClaimInfo() {
        return claimInfo;
    }

    public void setClaimInfo(com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse claimInfo) {
        this.claimInfo = claimInfo;
    }
}

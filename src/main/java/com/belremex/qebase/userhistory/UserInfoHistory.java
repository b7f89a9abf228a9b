package com.belremex.qebase.userhistory;

/**
 * A claim that logged on to this device and when it last did.
 */
public class UserInfoHistory {
    private String claimID;
    /**
     * Kept as given; no unit or range is checked here.
     */
    private long lastLoggedInTime;

    public UserInfoHistory(String claimID, long lastLoggedInTime) {
        this.claimID = claimID;
        this.lastLoggedInTime = lastLoggedInTime;
    }

    public String getClaimID() {
        return claimID;
    }

    public long getLastLoggedInTime() {
        return lastLoggedInTime;
    }
}

package com.belremex.qebase.userhistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The claims that logged on to this device, kept as JSON in the shared preferences.
 */
public class UserInfoHistoryList {
    private List<UserInfoHistory> userInfoHistoryList = new ArrayList<>();

    /**
     * Starts empty, so it never returns null; the live list is returned, not a copy.
     */
    public List<UserInfoHistory> getUserInfoHistoryList() {
        return userInfoHistoryList;
    }
}

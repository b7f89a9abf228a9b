package com.belremex.sdk.android.domain.quickvaluation;

import java.util.List;

/**
 * Asks to assign the claim's vehicle to the chosen shop(s) of a state, in the chosen cities.
 */
public class QuickValAssignmentRequest {

    /**
     * The state is a plain string. cities and shops are string lists held by reference, and no
     * check ties them to the state.
     */
    private String state;
    private List<String> cities;
    private List<String> shops;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public List<String> getShops() {
        return shops;
    }

    public void setShops(List<String> shops) {
        this.shops = shops;
    }
}

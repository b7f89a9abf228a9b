package com.belremex.sdk.android.domain.quickvaluation;

/**
 * A repair shop location: a shop of a state, or a location of the direct repair program. The city is a list name ("OAK_PARK").
 */
public class DRPLocationItem {

    /**
     * The id is what an OptionSubmitValueSalvor carries as its value for DRP_LOCATION.
     */
    private String id;
    private String name;
    /**
     * Address and city are plain strings; nothing here checks them.
     */
    private String address;
    private String city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

/*
 * Groups condition categories under an enable flag and finds one category by a fixed type. It does
 * this by matching the enum's string value against each category id.
 */
package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;
import java.util.List;

public class ConditionPhotos implements Serializable {
    private boolean enable;
    private List<ConditionCategory> categories;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<ConditionCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ConditionCategory> categories) {
        this.categories = categories;
    }

    /**
     * Returns the first category whose id equals the type's string, so PASSSIDE matches id
     * "passengerside", and returns null when none match. The categories list must be set first,
     * since the loop dereferences it.
     */
    public ConditionCategory getSpecificCategory(COND_CAT_TYPE catType) {

        for (ConditionCategory cat : this.categories) {
            if (catType.getStrVal().equals(cat.getId())) {
                return cat;
            }
        }

        return null;
    }

    public enum COND_CAT_TYPE {
        EXTERIOR("exterior"),
        DRIVERSIDE("driverside"),
        PASSSIDE("passengerside"),
        INTERIOR("interior");

        String strVal;

        COND_CAT_TYPE(String strVal) {
            this.strVal = strVal;
        }

        public String getStrVal() {
            return strVal;
        }
    }
}

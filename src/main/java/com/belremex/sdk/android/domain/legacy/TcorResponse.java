package com.belremex.sdk.android.domain.legacy;

/**
 * The total cost of repair of a claim's estimate, and when the estimate was made (epoch ms).
 */
public class TcorResponse implements java.io.Serializable {

    /**
     * This is a primitive, so an unset date reads as 0, the epoch itself.
     */
    private long estimateDate;
    /**
     * A double, so amounts are binary floating point, not exact cents.
     */
    private double totalCostOfRepair;

    public long getEstimateDate() {
        return estimateDate;
    }

    public void setEstimateDate(long estimateDate) {
        this.estimateDate = estimateDate;
    }

    public double getTotalCostOfRepair() {
        return totalCostOfRepair;
    }

    public void setTotalCostOfRepair(double totalCostOfRepair) {
        this.totalCostOfRepair = totalCostOfRepair;
    }
}

/*
 * Serializable container that joins the odometer, condition-photo and vehicle-feature settings of
 * one configuration. Each part is held and replaced through its own getter and setter without
 * checks, so any part may be null until set.
 */
package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;

public class QvConfiguration implements Serializable
{
    private Odometer odometer;
    private ConditionPhotos conditionPhotos;
    private VehicleFeatures vehicleFeatures;

    public ConditionPhotos getConditionPhotos()
    {
        return conditionPhotos;
    }

    public void setConditionPhotos(ConditionPhotos conditionPhotos)
    {
        this.conditionPhotos = conditionPhotos;
    }

    public VehicleFeatures getVehicleFeatures()
    {
        return vehicleFeatures;
    }

    public void setVehicleFeatures(VehicleFeatures vehicle)
    {
        this.vehicleFeatures = vehicle;
    }

    public Odometer getOdometer()
    {
        return odometer;
    }

    public void setOdometer(Odometer odometer)
    {
        this.odometer = odometer;
    }
}

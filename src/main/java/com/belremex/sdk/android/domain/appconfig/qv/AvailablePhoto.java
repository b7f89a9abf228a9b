package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;

/**
 * One photo of a condition category; an omitted photo is not asked for.
 */
public class AvailablePhoto implements Serializable
{
    /**
     * False by default, so an unset photo is asked for.
     */
    private boolean omit;

    public boolean isOmit()
    {
        return omit;
    }

    public void setOmit(boolean omit)
    {
        this.omit = omit;
    }
}

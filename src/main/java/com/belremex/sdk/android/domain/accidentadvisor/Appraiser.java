package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

/**
 * An appraiser of a search result; AllAppraisers lists them.
 */
public class Appraiser implements Serializable {
}

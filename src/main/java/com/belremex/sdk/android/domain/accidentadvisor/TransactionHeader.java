package com.belremex.sdk.android.domain.accidentadvisor;

import java.io.Serializable;

/**
 * The transaction header of a JSON response such as GetShopsResponse.
 */
public class TransactionHeader implements Serializable {
}

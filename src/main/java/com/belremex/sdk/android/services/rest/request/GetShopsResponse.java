package com.belremex.sdk.android.services.rest.request;

import com.belremex.sdk.android.domain.accidentadvisor.SearchOutput;
import com.belremex.sdk.android.domain.accidentadvisor.TransactionHeader;

/**
 * Get shops response.
 * <p>
 * This is the mapped 'get shops' AccidentAdvisor REST API response.
 */
public class GetShopsResponse {

    //SearchOutput
    private SearchOutput searchOutput;

    /**
     * Typed as Object, so the caller must check the runtime type before using it.
     */
    private Object restrictedState;

    private TransactionHeader transactionHeader;

    /**
     * @return The transactionHeader
     */
    public TransactionHeader getTransactionHeader() {
        return transactionHeader;
    }

    /**
     * @param transactionHeader The transactionHeader
     */
    public void setTransactionHeader(TransactionHeader transactionHeader) {
        this.transactionHeader = transactionHeader;
    }

    /**
     * @return The restrictedState
     */
    public Object getRestrictedState() {
        return restrictedState;
    }

    /**
     * @param restrictedState The restrictedState
     */
    public void setRestrictedState(Object restrictedState) {
        this.restrictedState = restrictedState;
    }

    /**
     * @return The searchOutput
     */
    public SearchOutput getSearchOutput() {
        return searchOutput;
    }

    /**
     * @param searchOutput The searchOutput
     */
    public void setSearchOutput(SearchOutput searchOutput) {
        this.searchOutput = searchOutput;
    }
}

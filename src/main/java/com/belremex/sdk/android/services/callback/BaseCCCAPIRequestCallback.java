package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * A CCCAPIRequestCallback that needs only the success type and the two outcomes.
 */
public abstract class BaseCCCAPIRequestCallback<T> implements CCCAPIRequestCallback<T> {

    /**
     * Failure bodies are always read as RESTErrorResponse, so subclasses supply only the success
     * type.
     */
    @Override
    public TypeReference<RESTErrorResponse> getFailureTypeReference() {
        return new TypeReference<RESTErrorResponse>() {
        };
    }

    /**
     * Does nothing; override it when a request needs work at start.
     */
    @Override
    public void onStart() {
    }
}

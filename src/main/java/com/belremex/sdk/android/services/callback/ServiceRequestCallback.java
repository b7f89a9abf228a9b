package com.belremex.sdk.android.services.callback;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The answer of one REST call: the body of a success is read as S, the body of a failure as F.
 */
public interface ServiceRequestCallback<S, F> {

    /**
     * Type references keep the generic body types past erasure when Jackson reads the JSON.
     */
    TypeReference<S> getSuccessTypeReference();

    TypeReference<F> getFailureTypeReference();

    void onStart();

    void onSuccess(S result);

    void onFailure(F result, int statusCode, Throwable t);
}

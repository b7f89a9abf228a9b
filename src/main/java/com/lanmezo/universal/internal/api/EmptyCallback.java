package com.lanmezo.universal.internal.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for fire-and-forget requests: the response and any failure are ignored.
 */
public class EmptyCallback<T> implements Callback<T> {

    /**
     * Errors and failures are dropped silently; use only where the outcome does not matter.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}

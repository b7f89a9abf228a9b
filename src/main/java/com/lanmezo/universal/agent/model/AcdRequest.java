package com.lanmezo.universal.agent.model;

import android.support.annotation.NonNull;

/**
 * A call into an ACD queue with the reference to show.
 */
public class AcdRequest {

    @NonNull
    private final AcdUsecase usecase;
    /**
     * Unlike the usecase, the reference may be null.
     */
    private final String reference;

    public AcdRequest(@NonNull AcdUsecase usecase, String reference) {
        this.usecase = usecase;
        this.reference = reference;
    }

    @NonNull
    public AcdUsecase usecase() {
        return usecase;
    }

    public String reference() {
        return reference;
    }
}

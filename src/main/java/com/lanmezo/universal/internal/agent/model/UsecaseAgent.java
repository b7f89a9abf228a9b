/*
 * Gson model of an agent usecase holding an id and a hash under fixed JSON keys; Agent stores it
 * as JSON and reads it back.
 */
package com.lanmezo.universal.internal.agent.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UsecaseAgent {

    public UsecaseAgent(int id, String hash) {
        this.id = id;
        this.hash = hash;
    }

    public int id() {
        return id;
    }

    public String hash() {
        return hash;
    }

    @SerializedName("id")
    private final int id;

    @SerializedName("hash")
    private final String hash;
}

/*
 * Gson model of a guest usecase holding only an integer id under the JSON key id.
 */
package com.lanmezo.universal.internal.agent.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UsecaseGuest {

    public UsecaseGuest(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    @SerializedName("id")
    private final int id;
}

/*
 * Gson model of an ACD usecase with a title and a hash. The annotations fix the JSON keys, and
 * Keep stops shrinking from renaming the class Gson reads.
 */
package com.lanmezo.universal.internal.agent.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UsecaseAcd {

    public UsecaseAcd(String title, String hash) {
        this.title = title;
        this.hash = hash;
    }

    public String title() {
        return title;
    }

    public String hash() {
        return hash;
    }

    @SerializedName("title")
    private final String title;

    @SerializedName("hash")
    private final String hash;
}

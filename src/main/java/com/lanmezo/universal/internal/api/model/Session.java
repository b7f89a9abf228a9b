package com.lanmezo.universal.internal.api.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.lanmezo.universal.internal.util.Properties;

/**
 * The device an agent session runs on (os, app and hardware, see Properties).
 */
public class Session {

    public static class Request {
        @SerializedName("device") final JsonObject device;

        public Request(Context context) {
            // The properties are parsed again into a Gson JsonObject so Gson writes them as a
            // nested object; anything other than a JSON object throws here.
            this.device = new JsonParser().parse(Properties.get(context).toString()).getAsJsonObject();
        }
    }
}

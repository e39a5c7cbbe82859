// Stand-in for the maker's update service: a failed check or download.
package com.unisound.uniotaserver.client;

import com.google.gson.JsonObject;

public class UniOTAError {
    private final int code;
    private final String message;

    UniOTAError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json.toString();
    }
}

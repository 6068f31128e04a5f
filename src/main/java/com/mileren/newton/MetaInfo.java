/*
 * Holds one JSON object, and getJson returns that same instance, so a caller that changes it
 * changes the stored object.
 */
package com.mileren.newton;

import org.json.JSONObject;

/**
 * The user's meta info as the backend gave it.
 */
public class MetaInfo {
    private final JSONObject json;

    public MetaInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}

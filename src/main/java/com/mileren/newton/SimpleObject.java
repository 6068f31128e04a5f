/*
 * Collects an event's string fields. Newton.sendEvent reads the package-private json field
 * directly and copies each key into the event it sends.
 */
package com.mileren.newton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an event: string fields over a JSONObject.
 */
public class SimpleObject {
    final JSONObject json = new JSONObject();

    public void setString(String key, String value) throws JSONException {
        json.put(key, value);
    }
}

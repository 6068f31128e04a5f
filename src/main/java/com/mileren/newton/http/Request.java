/*
 * Base class for request bodies. Subclasses pass alternating keys and values to the constructor,
 * and toString gives the JSON text that is posted and signed.
 */
package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every request body.
 */
public class Request {
    protected JSONObject json;

    /**
     * Builds the body from key and value pairs. As in PushRegistrationRequest, a null value leaves
     * its key out, and after a JSONException the whole body is null.
     */
    protected Request(String... keysAndValues) {
        this.json = new JSONObject();
        try {
            // Arguments are read two at a time as key then value; for example ("msisdn", m, "pin",
            // p) puts msisdn and then pin.
            for (int i = 0; i < keysAndValues.length; i += 2)
                this.json.put(keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }

    @Override
    public String toString() {
        // String.valueOf turns a failed build into the text null instead of throwing.
        return String.valueOf(json);
    }
}

package com.mileren.newton.http;

import org.json.JSONObject;

/**
 * The base of every request body.
 */
public class Request {
    protected JSONObject json;

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}

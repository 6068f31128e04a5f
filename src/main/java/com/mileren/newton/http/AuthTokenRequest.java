package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body carrying a Facebook access token, sent through NewtonBEConnector.sendFacebookToken.
 */
public class AuthTokenRequest extends Request {

    public AuthTokenRequest(String accessToken) {
        this.json = new JSONObject();
        try {
            this.json.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }
}

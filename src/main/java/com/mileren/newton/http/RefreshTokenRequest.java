package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body carrying a refresh token, sent through NewtonBEConnector.refreshNewtonToken.
 */
public class RefreshTokenRequest extends Request {

    public RefreshTokenRequest(String refreshToken) {
        this.json = new JSONObject();
        try {
            this.json.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }
}

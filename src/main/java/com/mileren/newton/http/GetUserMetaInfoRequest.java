package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body carrying the user token, sent through NewtonBEConnector.getUserMetaInfo.
 */
public class GetUserMetaInfoRequest extends Request {

    public GetUserMetaInfoRequest(String userToken) {
        this.json = new JSONObject();
        try {
            this.json.put("user_token", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }
}

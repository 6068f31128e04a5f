package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body carrying the token of the user to delete, sent through NewtonBEConnector.deleteUser.
 */
public class DeleteUserRequest extends Request {

    public DeleteUserRequest(String userToken) {
        this.json = new JSONObject();
        try {
            this.json.put("user_token", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }
}

package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body carrying an msisdn and a pin, sent through loginMsisdnPin and forgotPin.
 */
public class MsisdnPinRequest extends Request {

    public MsisdnPinRequest(String msisdn, String pin) {
        this.json = new JSONObject();
        try {
            this.json.put("msisdn", msisdn);
            this.json.put("pin", pin);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = null;
        }
    }
}

/*
 * Builds the JSON body for registering a device for push messages, storing it in the inherited
 * json field. The user id, token and OS type are always put, while the device fields that follow
 * are added only when present, and a fixed build value is added last.
 */
package com.mileren.newton.http;

import android.text.TextUtils;

import com.mileren.newton.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrationRequest extends Request {

    /**
     * Builds a request for registering push device
     * @param deviceInfo  DeviceInfo instance
     * @param registrationId  push registration id
     * @param userId  id of the user
     */
    public PushRegistrationRequest(DeviceInfo deviceInfo, String registrationId, String userId) {

        this.json = new JSONObject();
        try {
            this.json.put("user_id", userId);
            this.json.put("token", registrationId);
            this.json.put("os_type", deviceInfo.getOsType());

            String appVersion = deviceInfo.getAppVersion();
            // TextUtils.isEmpty is true for both null and "", so in either case the key is left
            // out rather than sent blank.
            if(!TextUtils.isEmpty(appVersion)) this.json.put("app_version", appVersion);

            final String language_iso = deviceInfo.getLanguageISO();
            if(!TextUtils.isEmpty(language_iso)) this.json.put("language_iso", language_iso);

            final String timezone = deviceInfo.getTimezone();
            if(!TextUtils.isEmpty(timezone)) this.json.put("timezone", timezone);

            final String os_version = deviceInfo.getOSVersion();
            if(!TextUtils.isEmpty(os_version)) this.json.put("os_version", os_version);

            final String device_type = deviceInfo.getDeviceType();
            if(!TextUtils.isEmpty(device_type)) this.json.put("device_type", device_type);

            final String model = deviceInfo.getModel();
            if(!TextUtils.isEmpty(model)) this.json.put("model", model);

            // This value is the same for every request built here; it does not come from
            // deviceInfo.
            this.json.put("newton_build", 165L);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException json is left null instead of partly filled.
            this.json = null;
        }

    }
}

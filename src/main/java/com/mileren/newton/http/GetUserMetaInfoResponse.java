/*
 * Parses the backend's meta-info reply and keeps only its inner meta_info object. Callers use the
 * static factory, which reports every unusable reply as null rather than as an exception.
 */
package com.mileren.newton.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's reply to a meta-info request: an object holding a "meta_info" object.
 */
public class GetUserMetaInfoResponse {
    private final JSONObject metaInfo;

    private GetUserMetaInfoResponse(JSONObject metaInfo) {
        this.metaInfo = metaInfo;
    }

    /**
     * Returns null when the text is not a JSON object or has no "meta_info" object.
     */
    public static GetUserMetaInfoResponse fromJsonString(String text) {
        try {
            // optJSONObject returns null when the key is missing or is not an object. For example,
            // {"plan":"gold"} gives null, while {"meta_info":{"plan":"gold"}} keeps
            // {"plan":"gold"}.
            JSONObject metaInfo = new JSONObject(text).optJSONObject("meta_info");
            return metaInfo == null ? null : new GetUserMetaInfoResponse(metaInfo);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        return metaInfo;
    }
}

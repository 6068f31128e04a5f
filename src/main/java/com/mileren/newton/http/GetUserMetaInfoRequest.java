/*
 * The body has a single user_token field, the same shape as the delete request but posted to the
 * meta-info path.
 */
package com.mileren.newton.http;

/**
 * JSON body carrying the user token, sent through NewtonBEConnector.getUserMetaInfo.
 */
public class GetUserMetaInfoRequest extends Request {

    public GetUserMetaInfoRequest(String userToken) {
        super("user_token", userToken);
    }
}

/*
 * The body has a single access_token field; the tests expect token fb-1 to give
 * {"access_token":"fb-1"}.
 */
package com.mileren.newton.http;

/**
 * JSON body carrying a Facebook access token, sent through NewtonBEConnector.sendFacebookToken.
 */
public class AuthTokenRequest extends Request {

    public AuthTokenRequest(String accessToken) {
        super("access_token", accessToken);
    }
}

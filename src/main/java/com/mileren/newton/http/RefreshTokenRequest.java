/*
 * The body has a single refresh_token field; token R_1 gives {"refresh_token":"R_1"}, as the tests
 * expect.
 */
package com.mileren.newton.http;

/**
 * JSON body carrying a refresh token, sent through NewtonBEConnector.refreshNewtonToken.
 */
public class RefreshTokenRequest extends Request {

    public RefreshTokenRequest(String refreshToken) {
        super("refresh_token", refreshToken);
    }
}

/*
 * The body has a single user_token field; the delete test expects token U_1 to give
 * {"user_token":"U_1"}.
 */
package com.mileren.newton.http;

/**
 * JSON body carrying the token of the user to delete, sent through NewtonBEConnector.deleteUser.
 */
public class DeleteUserRequest extends Request {

    public DeleteUserRequest(String userToken) {
        super("user_token", userToken);
    }
}

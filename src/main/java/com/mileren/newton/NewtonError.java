/*
 * Carries a message and an HTTP status to callbacks. Status 0 marks an error with no response, as
 * when HttpClient's call fails before any reply arrives.
 */
package com.mileren.newton;

/**
 * An error reported to a callback, with the HTTP status code when a response gave it (0 otherwise).
 */
public class NewtonError {
    private final int statusCode;
    private final String message;

    public NewtonError(String message) {
        this(0, message);
    }

    public NewtonError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}

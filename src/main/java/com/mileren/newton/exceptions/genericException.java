/*
 * Unchecked, so methods can throw it without declaring it; it carries only a message.
 */
package com.mileren.newton.exceptions;

/**
 * Unchecked exception for a misuse of the SDK, such as a call before getInstance().
 */
public class genericException extends RuntimeException {
    public genericException(String message) {
        super(message);
    }
}

/*
 * Base checked exception of the SDK; its message is the only data it carries.
 */
package com.mileren.newton.exceptions;

/**
 * Checked exception of the Newton SDK.
 */
public class NewtonException extends Exception {
    public NewtonException(String message) {
        super(message);
    }
}

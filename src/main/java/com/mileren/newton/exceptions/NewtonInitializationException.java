/*
 * Checked exception declared by Newton's constructor and by getSharedInstanceWithConfig; it
 * carries only a message.
 */
package com.mileren.newton.exceptions;

/**
 * Thrown when the SDK cannot be set up.
 */
public class NewtonInitializationException extends NewtonException {
    public NewtonInitializationException(String message) {
        super(message);
    }
}

/*
 * Given to IMetaInfoCallBack.onFailure, for example when a reply has no meta_info object.
 */
package com.mileren.newton.exceptions;

/**
 * Reports why the user meta info could not be had.
 */
public class UserMetaInfoException extends NewtonException {
    public UserMetaInfoException(String message) {
        super(message);
    }
}

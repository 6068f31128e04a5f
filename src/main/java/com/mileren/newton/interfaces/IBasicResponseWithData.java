/*
 * Callback whose success carries the reply text, as used for login, token refresh and rawPost.
 */
package com.mileren.newton.interfaces;

import com.mileren.newton.NewtonError;

public interface IBasicResponseWithData {
    void onSuccess(String data);

    void onFailure(NewtonError error);
}

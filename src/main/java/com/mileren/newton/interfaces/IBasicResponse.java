/*
 * Callback for calls whose success carries no data, such as forgotPin and deleteUser in the tests.
 */
package com.mileren.newton.interfaces;

import com.mileren.newton.NewtonError;

public interface IBasicResponse {
    void onSuccess();

    void onFailure(NewtonError error);
}

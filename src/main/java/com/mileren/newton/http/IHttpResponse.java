/*
 * Both response methods may throw IOException so that they can read the body. HttpClient closes
 * the response as soon as either method returns.
 */
package com.mileren.newton.http;

import com.mileren.newton.NewtonError;

import java.io.IOException;

import okhttp3.Response;

/**
 * The result of an HttpClient post: a 2xx response, any other response, or no response at all.
 */
public interface IHttpResponse {
    void onSuccess(Response response) throws IOException;

    void onFailure(Response response) throws IOException;

    void onFailure(NewtonError error);
}

/*
 * Each HttpClient uses one OkHttpClient for all of its posts. A post builds a POST request from
 * the stored content type and headers, queues it, and turns OkHttp's result into exactly one
 * IHttpResponse call. A 2xx reply goes to onSuccess, any other status goes to onFailure(Response),
 * and a transport error goes to onFailure(NewtonError) with status 0. The callbacks run on
 * OkHttp's dispatcher thread.
 */
package com.mileren.newton.http;

import com.mileren.newton.NewtonError;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts asynchronously with OkHttp, so nothing runs on the caller's thread. The headers and the
 * content type are kept between posts; a header set again replaces its old value.
 */
public class HttpClient {
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Insertion-ordered, so headers are applied in the order they were first added.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String contentType = "application/json; charset=UTF-8";

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void post(String url, String body, final IHttpResponse callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body));
        for (Map.Entry<String, String> header : headers.entrySet())
            builder.header(header.getKey(), header.getValue());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new NewtonError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful())
                        callback.onSuccess(response);
                    else
                        callback.onFailure(response);
                } finally {
                    // The response is closed once the callback returns, so a callback must read
                    // the body inside onSuccess or onFailure; reading it afterwards fails.
                    response.close();
                }
            }
        });
    }
}

/*
 * A new Mac is created on every call, so instances keep no state between signatures. The digest is
 * 32 bytes, so every signature is 64 hex characters.
 */
package com.mileren.newton.http;

import android.content.Context;

import com.mileren.newton.NewtonUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request for the Authorization header: the HMAC-SHA256 of "POST" + url + body, keyed by
 * the Newton secret, as lowercase hex.
 */
public class RequestSigner {
    private final NewtonUtils utils;

    public RequestSigner(NewtonUtils utils) {
        this.utils = utils;
    }

    public String sign(Context context, String secret, String url, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // UTF-8 encoding matters for non-ASCII bodies, such as the café ☕ event in the
            // connector tests, because the signed bytes must match the bytes sent.
            byte[] digest = mac.doFinal(("POST" + url + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Algorithm and key errors become unchecked, so sign declares no exception.
            throw new IllegalStateException(e);
        }
    }
}

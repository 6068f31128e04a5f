/*
 * The constructor makes one NewtonUtils and gives it to both a NewtonToken and
 * NewtonBEConnector.getInstance, with sandbox mode off, so events go to the base address rather
 * than the sandbox one. sendEvent copies the fields of the caller's SimpleObject into a new JSON
 * object, adds the event name and the token's current user token, and hands the connector a
 * one-element list. The result of the send is only logged under this class's canonical name, so
 * the caller never learns whether the event arrived.
 */
package com.mileren.newton;

import android.content.Context;

import com.mileren.newton.exceptions.NewtonInitializationException;
import com.mileren.newton.http.IHttpResponse;
import com.mileren.newton.http.NewtonBEConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

import okhttp3.Response;

/**
 * Entry point of the SDK: one shared instance per process, which sends the app's events to the
 * backend with the current user token.
 */
public class Newton {
    private static final String logTag = Newton.class.getCanonicalName();
    private static Newton sharedInstance = null;

    private final NewtonToken token;
    private final NewtonBEConnector connector;
    private final LoginBuilder loginBuilder = new LoginBuilder();

    private Newton(Context context, String secret) throws NewtonInitializationException {
        NewtonUtils utils = new NewtonUtils();
        token = new NewtonToken(context, utils);
        connector = NewtonBEConnector.getInstance(context, secret, false, utils);
    }

    /**
     * Builds the shared instance on the first call; later calls return it.
     */
    public static Newton getSharedInstanceWithConfig(Context context, String secret) throws NewtonInitializationException {
        // Later calls ignore the context and secret they pass. If the constructor throws, nothing
        // is stored and the next call tries again.
        if (sharedInstance == null)
            sharedInstance = new Newton(context, secret);
        return sharedInstance;
    }

    public LoginBuilder getLoginBuilder() {
        return loginBuilder;
    }

    /**
     * Sends one event at once: its name, the data's fields and the current user token.
     */
    public void sendEvent(final String name, SimpleObject data) throws JSONException {
        JSONObject event = new JSONObject();
        // The data's fields are copied before name and user_token are put, so a data field called
        // name or user_token is overwritten by the values put below.
        for (Iterator<String> keys = data.json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            event.put(key, data.json.get(key));
        }
        event.put("name", name);
        // The token is asked for on every send rather than stored in this class, so the current
        // value at send time is what goes out.
        event.put("user_token", token.getCurrentUserToken());

        // Each event is posted as its own one-element list, so the backend gets a JSON array
        // holding a single object; AppEventsTest checks this.
        connector.sendEventFromStringList(Collections.singletonList(event.toString()), new IHttpResponse() {
            @Override
            public void onSuccess(Response response) {
                Log.i(logTag, "sendEvent " + name + ": sent, status " + response.code());
            }

            @Override
            public void onFailure(Response response) {
                Log.e(logTag, "sendEvent " + name + ": refused, status " + response.code());
            }

            @Override
            public void onFailure(NewtonError error) {
                Log.e(logTag, "sendEvent " + name + ": " + error.getMessage());
            }
        });
    }

    /**
     * Keeps the login data that the app gives, such as its own id for the user.
     */
    public static class LoginBuilder {
        private String customID;

        public LoginBuilder setCustomID(String customID) {
            this.customID = customID;
            return this;
        }
    }
}

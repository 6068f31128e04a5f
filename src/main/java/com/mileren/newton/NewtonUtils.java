/*
 * Helpers that Newton creates once and shares with the token and the connector: string preferences
 * in private SharedPreferences files, fresh anonymous tokens, and a connectivity check.
 */
package com.mileren.newton;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Preferences, anonymous tokens and the network check used across the SDK.
 */
public class NewtonUtils {

    public String getPreferenceValueStr(Context context, String file, String key) {
        // Returns null when the key was never set or has been removed.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public void setPreferenceValueStr(Context context, String file, String key, String value) {
        // apply updates the in-memory preferences at once, so a following get in the same process
        // already sees the value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void deletePreferences(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * A new anonymous token: "A_" and a random UUID.
     */
    public String getAnonymousToken() {
        return "A_" + UUID.randomUUID();
    }

    public boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check is false when there is no connectivity service or no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

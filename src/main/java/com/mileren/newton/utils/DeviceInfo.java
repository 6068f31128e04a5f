/*
 * Each getter reads its value fresh from the Context, Locale, TimeZone or Build on every call. The
 * push-registration test overrides these getters, and empty or null results are left out of the
 * request body.
 */
package com.mileren.newton.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the push registration tells of the device, read from it.
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getOsType() {
        // A constant; it is the only value here that is not read from the device.
        return "android";
    }

    /**
     * The app's version name, or null when the package cannot be read.
     */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getLanguageISO() {
        // Returns only the language code, such as en or de, with no country part.
        return Locale.getDefault().getLanguage();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "tablet" on large and xlarge screens, "phone" otherwise.
     */
    public String getDeviceType() {
        // The size constants rise from small to xlarge, so the comparison covers both larger
        // sizes. An undefined size (0) counts as phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public String getModel() {
        return Build.MODEL;
    }
}

/*
 * Every backend URL is built by joining the base address or the sandbox address from BuildConfig
 * with a fixed path, and the boolean each getter takes chooses the address. The connector's
 * Authorization signature covers this full URL, as NewtonBEConnectorTest shows, so changing a path
 * or an address changes what gets signed.
 */
package com.mileren.newton.configurations;

import com.mileren.newton.BuildConfig;

/**
 * The backend's endpoints: the base address, or the sandbox one, plus each endpoint's path.
 */
public class ConfigManager {

    private static String url(boolean sandboxMode, String path) {
        // The two parts are concatenated with no separator, so each path must begin with a slash.
        // With sandboxMode true, /client/track/bulk is placed after the sandbox address's own
        // /sandbox segment.
        return (sandboxMode ? BuildConfig.NEWTON_BE_SANDBOX_URL : BuildConfig.NEWTON_BE_URL) + path;
    }

    public static String getClientEndTrackBulkEndpoint(boolean sandboxMode) {
        return url(sandboxMode, "/client/track/bulk");
    }

    public static String getClientEndPushNotificationEndpoint(boolean sandboxMode) {
        return url(sandboxMode, "/client/push/register");
    }

    public static String getAuthEndIdentifyByFBApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/identify/facebook");
    }

    public static String getAuthEndMsisdnLoginApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/login/msisdn");
    }

    public static String getAuthEndMsisdnForgotApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/forgot/msisdn");
    }

    public static String getUserMetaInfoApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/user/metainfo");
    }

    public static String getAuthEndRefreshTokenApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/token/refresh");
    }

    public static String getAuthEndDeleteUserApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/user/delete");
    }

    public static String getAuthEndMsisdnUrlApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/msisdn/url");
    }

    public static String getAuthEndMsisdnBodyRecognitionApiUrl(boolean sandboxMode) {
        return url(sandboxMode, "/auth/msisdn/body");
    }
}

package com.mileren.newton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final int HTTPCLIENT_MAX_EVENTS_ACCEPTED = 50;
  public static final String NEWTON_BE_URL = "http://localhost:8089";
  public static final String NEWTON_BE_SANDBOX_URL = "http://localhost:8089/sandbox";
}

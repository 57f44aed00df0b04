package com.caldavia.laraai;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.caldavia.laraai";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = "${lara.baseUrl}";
  public static final String GOOGLE_WEB_CLIENT_ID = "${lara.googleWebClientId}";
  public static final String SUPABASE_ANON_KEY = "${lara.supabaseAnonKey}";
  public static final String SUPABASE_URL = "${lara.supabaseUrl}";
}

package cn.rongcloud.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "cn.rongcloud.common";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 101L;
  public static final String VERSION_NAME = "1.3.1";
  public static final String Def_App_Server = "https://app.example:1443/api";
  public static final String Sealmeeting_server = "meeting";
  public static final String MeetingLib_server = "meetingControl";
}

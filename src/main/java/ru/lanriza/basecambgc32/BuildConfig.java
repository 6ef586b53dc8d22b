package ru.lanriza.basecambgc32;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.lanriza.BasecamBGC32";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11265;
  public static final String VERSION_NAME = "3.01b7";
}

package com.calvino.timecontrol;

/**
 * Automatically created class with build configurations.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}

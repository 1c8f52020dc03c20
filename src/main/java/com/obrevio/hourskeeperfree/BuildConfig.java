package com.obrevio.hourskeeperfree;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

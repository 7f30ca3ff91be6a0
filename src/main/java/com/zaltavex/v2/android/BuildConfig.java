package com.zaltavex.v2.android;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

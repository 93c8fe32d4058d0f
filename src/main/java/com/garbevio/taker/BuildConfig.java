package com.garbevio.taker;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

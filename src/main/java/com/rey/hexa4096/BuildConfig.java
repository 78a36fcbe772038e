package com.rey.hexa4096;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

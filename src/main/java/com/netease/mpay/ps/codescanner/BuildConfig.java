package com.netease.mpay.ps.codescanner;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

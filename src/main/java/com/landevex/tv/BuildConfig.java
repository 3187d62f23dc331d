package com.landevex.tv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

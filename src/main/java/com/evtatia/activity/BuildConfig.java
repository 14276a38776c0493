package com.evtatia.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

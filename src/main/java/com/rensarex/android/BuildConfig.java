package com.rensarex.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

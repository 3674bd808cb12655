package com.oppo.vistormode;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

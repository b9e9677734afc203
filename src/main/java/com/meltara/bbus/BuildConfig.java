package com.meltara.bbus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

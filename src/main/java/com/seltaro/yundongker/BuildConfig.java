package com.seltaro.yundongker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.sap.techmon.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

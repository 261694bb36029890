package com.pv.twonky;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pv.twonky";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "standardVanilla";
    public static final String FLAVOR_version = "standard";
    public static final String FLAVOR_abi = "vanilla";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "8.5.1-20-Samsung";
}

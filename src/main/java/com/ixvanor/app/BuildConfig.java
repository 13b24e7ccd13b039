package com.ixvanor.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixvanor.app";
    public static final String BUILD_TYPE = "release";
    public static final String DCLOUDUnionId = "";
    public static final boolean DEBUG = false;
    public static final String UTSHooksClassArray = "[]";
    public static final String UTSRegisterProviders = "[]";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "0.1.8";
}

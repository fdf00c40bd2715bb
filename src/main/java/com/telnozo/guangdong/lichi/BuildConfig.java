package com.telnozo.guangdong.lichi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.telnozo.guangdong.lichi";
}

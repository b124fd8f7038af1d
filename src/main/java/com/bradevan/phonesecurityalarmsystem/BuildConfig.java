package com.bradevan.phonesecurityalarmsystem;

/**
 * What the Android build would generate for a debug build; LogUtil logs only while DEBUG is true.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}

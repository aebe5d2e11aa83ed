package com.sec.android.sCloudSyncContacts;

/**
 * simple constants holder class.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}

/*
 * Android bound service that builds one SyncAdapter in onCreate and returns that adapter's binder
 * from every onBind, which the sync framework then calls; onCreate always runs before onBind.
 */
package com.sec.android.sCloudSyncContacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the contacts SyncAdapter to the sync framework.
 */
public class SyncService extends Service {
    /* sync adapter proxy */
    private SyncAdapter mSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}

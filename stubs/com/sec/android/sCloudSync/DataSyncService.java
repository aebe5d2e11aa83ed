package com.sec.android.sCloudSync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the data sync service, another app that can't be had here; tests bind it. It reaches
 * no server: it counts the syncs it has served for each account and authority and reports that
 * count as the result's stats.numEntries.
 */
public class DataSyncService extends Service {
    /* served syncs, by account name and authority */
    private final Map<String, Integer> mSyncCounts = new ConcurrentHashMap<>();

    private final IDataSync.Stub mBinder = new IDataSync.Stub() {
        @Override
        public DataSyncResult performSync(String accountName, String authority, DataSyncResult result) {
            result.getSyncResult().stats.numEntries = mSyncCounts.merge(accountName + "/" + authority, 1, Integer::sum);
            return result;
        }

        @Override
        public void cancelSync() {
            // performSync returns at once, so there is nothing running to stop.
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

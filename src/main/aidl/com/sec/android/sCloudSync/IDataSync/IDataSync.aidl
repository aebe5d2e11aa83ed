package com.sec.android.sCloudSync.IDataSync;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;

/**
 * Data sync service api, bound by the sync adapter proxies.
 */
interface IDataSync {
    DataSyncResult performSync(String accountName, String authority, in DataSyncResult result);
    void cancelSync();
}

package com.sec.android.sCloudSyncContacts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

/**
 * Proxy for data sync service callback.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter-Contact-Proxy";
    /* friendly name for intent filter */
    private static final String BIND_INTENT = "com.sec.android.sCloudSync.Contacts";
    /* data sync service package, a service intent must be explicit */
    private static final String BIND_PACKAGE = "com.sec.android.sCloudSync";
    /* sync metadata storage */
    public static final String META_NAME = "SyncMetaDataContacts";
    /* data sync client api */
    private IDataSync mService = null;
    /* true from a successful bindService until its unbindService */
    private boolean mBound = false;
    /* context holder */
    private Context mContext = null;

    /**
     * This is static, so every SyncAdapter instance shares it. onPerformSync waits on it until
     * onServiceConnected or onSyncCanceled calls notify.
     */
    private static final Object sServiceLock = new Object();

    /**
     * Constructor
     *
     * @param context
     * @param autoInitialize
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * flowing
     * (1) check request first time or secons time
     * (2) if the request is firsttime, it return true. if not.. return false.
     *
     * @param authority String
     * @return true for the first request of the authority
     */
    protected synchronized boolean syncRequestControl(String authority) {
        // The first call for an authority finds the default true, stores false and returns true.
        // Every later call returns false. The flag is kept per authority in the META_NAME
        // preferences, and nothing here resets it.
        SharedPreferences syncMeta = mContext.getSharedPreferences(META_NAME, Context.MODE_PRIVATE);
        boolean firstRequest = syncMeta.getBoolean(authority, true);
        if (firstRequest) {
            LOG.f(TAG, "First request");
            // commit writes synchronously, so the flag is stored before onPerformSync re-requests
            // the sync.
            syncMeta.edit().putBoolean(authority, false).commit();
        }
        return firstRequest;
    }

    /**
     * When perform sync is started,this method will be called.
     *
     * @param account    required sync account info.
     * @param extras     sync options
     * @param authority  Content Provider authority
     * @param provider   Content Provider Client
     * @param syncResult synchronize result
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        LOG.f(TAG, "onPerformSync - started.");
        /* [1]sync request control, every contents type sync meta is separated. */
        if (syncRequestControl(authority)) {
            // The first run for an authority does no syncing. It re-requests a sync with the same
            // extras, and that next run takes the bound-service branch.
            ContentResolver.requestSync(account, authority, extras);
            LOG.f(TAG, "onPerformSync - ignored and finished.");
        } else {
            /* [2]data sync service connet with Intent filter. */
            Intent bindIntent = new Intent(BIND_INTENT);
            bindIntent.setPackage(BIND_PACKAGE);
            // The connection arrives asynchronously through mDataSyncConnection, so mService may
            // still be null right after this returns.
            boolean bResult = mContext.bindService(bindIntent, mDataSyncConnection, Context.BIND_AUTO_CREATE);
            if (!bResult) {
                LOG.f(TAG, "bind DataSync service is FAILED.");
            } else {
                mBound = true;
                /* [3] Data sync result */
                DataSyncResult dataSyncResult = new DataSyncResult();
                dataSyncResult.setBundle(extras);
                dataSyncResult.setSyncResult(syncResult);
                /* [4] We should check sync service is connected. */
                synchronized (sServiceLock) {
                    if (mService == null) {
                        try {
                            // The wait has no timeout. It returns on notify, on interrupt, or on a
                            // spurious wakeup. On interrupt, the code falls through to the null
                            // check below.
                            sServiceLock.wait();
                        } catch (InterruptedException e) {
                            LOG.f(TAG, "onPerformSync - interrupted.");
                        }
                    }
                }
                try {
                    // mService can still be null here, for example after onSyncCanceled woke the
                    // wait. In that case only a log line is written.
                    if (mService != null) {
                        SyncResult syncResultfromDataSync = mService.performSync(account.name, authority, dataSyncResult).getSyncResult();

                        // The returned SyncResult is a separate object. Its values are copied
                        // field by field into the instance that was passed in, because that
                        // instance is what reports the outcome to the sync framework.
                        syncResult.databaseError = syncResultfromDataSync.databaseError;
                        syncResult.delayUntil = syncResultfromDataSync.delayUntil;
                        syncResult.fullSyncRequested = syncResultfromDataSync.fullSyncRequested;
                        syncResult.moreRecordsToGet = syncResultfromDataSync.moreRecordsToGet;
                        syncResult.partialSyncUnavailable = syncResultfromDataSync.partialSyncUnavailable;
                        syncResult.stats.numAuthExceptions = syncResultfromDataSync.stats.numAuthExceptions;
                        syncResult.stats.numConflictDetectedExceptions = syncResultfromDataSync.stats.numConflictDetectedExceptions;
                        syncResult.stats.numDeletes = syncResultfromDataSync.stats.numDeletes;
                        syncResult.stats.numEntries = syncResultfromDataSync.stats.numEntries;
                        syncResult.stats.numInserts = syncResultfromDataSync.stats.numInserts;
                        syncResult.stats.numIoExceptions = syncResultfromDataSync.stats.numIoExceptions;
                        syncResult.stats.numParseExceptions = syncResultfromDataSync.stats.numParseExceptions;
                        syncResult.stats.numSkippedEntries = syncResultfromDataSync.stats.numSkippedEntries;
                        syncResult.stats.numUpdates = syncResultfromDataSync.stats.numUpdates;
                        syncResult.tooManyDeletions = syncResultfromDataSync.tooManyDeletions;
                        syncResult.tooManyRetries = syncResultfromDataSync.tooManyRetries;
                    } else {
                        LOG.f(TAG, "DATA SYNC service is not connected.");
                    }
                } catch (RemoteException e) {
                    LOG.f(TAG, "onPerformSync: FAILED - IDataSync.");
                    syncResult.stats.numIoExceptions++;
                }
                // mService becomes null, so the next run binds again and waits for a fresh
                // connection.
                unbindService();
                LOG.f(TAG, "onPerformSync - finished.");
            }
        }
    }

    /**
     * Unbinds from data sync service.
     */
    private synchronized void unbindService() {
        // Both onPerformSync and onSyncCanceled can call this. The bound flag makes only the first
        // call unbind.
        if (mBound) {
            mContext.unbindService(mDataSyncConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * If sync canceled request is requested,this method will be called.
     */
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        LOG.f(TAG, "onSyncCanceled - started.");
        try {
            // When connected, the cancel is forwarded to the service. Otherwise the waiting
            // onPerformSync is woken, finds mService null and returns.
            IDataSync service = mService;
            if (service != null) {
                service.cancelSync();
                unbindService();
            } else {
                synchronized (sServiceLock) {
                    sServiceLock.notify();
                }
            }
        } catch (RemoteException e) {
            LOG.f(TAG, "onSyncCanceled: FAILED - IDataSync.");
        }
        LOG.f(TAG, "onSyncCanceled - finished.");
    }

    /* Communication between Data Sync Service */
    private ServiceConnection mDataSyncConnection = new ServiceConnection() {
        /**
         * Service has been connected. Gets service api object.
         *
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null result skips the notify, so a waiting onPerformSync keeps waiting until a
            // cancel or an interrupt.
            mService = IDataSync.Stub.asInterface(service);

            if (mService == null) {
                LOG.f(TAG, "onServiceConnected : There is BindingService Error.");
            } else {
                synchronized (sServiceLock) {
                    sServiceLock.notify();
                }
                LOG.f(TAG, "onServiceConnected : Binded.");
            }
        }

        /**
         * Service has been disconnected, frees service api object resources.
         *
         * @param name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, onPerformSync and onSyncCanceled treat the service as not connected.
            mService = null;
            LOG.f(TAG, "onServiceDisconnected");
        }
    };
}

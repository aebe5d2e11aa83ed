/*
 * Runs SyncAdapter.onPerformSync on background threads against an IDataSync binder handed out
 * through Robolectric's bindService, then checks the filled SyncResult, the unbinding and the
 * handling of cancel. A bound connection is delivered only when the main looper is idled. So each
 * case starts a sync, waits until its thread is waiting or done, and then idles the looper, or
 * deliberately leaves it queued.
 */
package com.sec.android.sCloudSyncContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.sec.android.sCloudSync.DataSyncService;
import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private static final String AUTHORITY = "com.android.contacts";
    private final Account account = new Account("user", "com.sec.android.sCloudSync");
    private final Intent bindIntent = new Intent("com.sec.android.sCloudSync.Contacts").setPackage("com.sec.android.sCloudSync");
    private Application app;
    private SyncAdapter adapter;

    @Before
    public void firstRequest() {
        app = RuntimeEnvironment.getApplication();
        adapter = new SyncAdapter(app.getApplicationContext(), true);
        adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
    }

    /** Hands the service to the bind behind a binder that marshals every call, as another process does. */
    private void connect(IBinder service) {
        // This Binder has no attached interface, so the adapter's asInterface gets a proxy, and
        // every DataSyncResult is parceled both ways. The adapter therefore sees the counts only
        // if it copies them from the returned object.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName("com.sec.android.sCloudSync", "DataSyncService"), remote);
    }

    /** Starts a sync and returns once it ends or waits for the connection. */
    private Thread start(SyncResult result) throws InterruptedException {
        Thread thread = new Thread(() -> adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, result));
        thread.setDaemon(true);
        thread.start();
        // A sync thread that is waiting for the connection is in WAITING. The loop also ends if
        // the sync finishes without waiting, for example when the bind fails.
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return thread;
    }

    private static void finish(Thread thread) throws InterruptedException {
        // The 10-second bound turns a hung sync into a failed assertion instead of a hung test.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    private SyncResult sync() throws InterruptedException {
        SyncResult result = new SyncResult();
        Thread thread = start(result);
        // Idling runs the onServiceConnected callback that bindService queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        finish(thread);
        return result;
    }

    @Test
    public void syncReturnsDataSyncResultAndUnbinds() throws Exception {
        connect(new DataSyncService().onBind(bindIntent));
        // The stub's count for "user/com.android.contacts" starts at 0 in this fresh
        // DataSyncService, so the first served sync reports 1.
        assertEquals(1, sync().stats.numEntries);

        // The connection comes after the sync has looked for it and before it waits.
        SyncResult raced = new SyncResult();
        Thread thread = new Thread(() -> adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, raced));
        thread.setDaemon(true);
        // The test thread holds the adapter's static sServiceLock, so the new sync thread stops at
        // BLOCKED. While it is stopped, idling delivers the connection on this thread. The sync
        // must then notice that connection after getting the lock, instead of waiting forever.
        synchronized (ReflectionHelpers.<Object>getStaticField(SyncAdapter.class, "sServiceLock")) {
            thread.start();
            while (thread.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        finish(thread);
        // The same DataSyncService instance is still registered, so its per-key count goes from 1
        // to 2.
        assertEquals(2, raced.stats.numEntries);
        // After both syncs no connection may stay bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void failedServiceCountsIoErrorAndFailedBindLeavesResultEmpty() throws Exception {
        connect(new IDataSync.Stub() {
            @Override
            public DataSyncResult performSync(String accountName, String authority, DataSyncResult result)
                    throws RemoteException {
                throw new RemoteException();
            }

            @Override
            public void cancelSync() {
            }
        });
        SyncResult expected = new SyncResult();
        expected.stats.numIoExceptions = 1;
        // The results are compared through toString, so every printed counter and flag must match.
        // Here the only change expected is one I/O exception from the failed remote call.
        assertEquals(expected.toString(), sync().toString());

        // After this, bindService returns false for the action. The sync must then end without
        // waiting and leave the result as new.
        shadowOf(app).declareActionUnbindable(bindIntent.getAction());
        assertEquals(new SyncResult().toString(), sync().toString());
    }

    @Test
    public void cancelIsPassedOnOrWakesWaitingSync() throws Exception {
        Semaphore release = new Semaphore(0);
        connect(new IDataSync.Stub() {
            @Override
            public DataSyncResult performSync(String accountName, String authority, DataSyncResult result) {
                // performSync holds the sync thread inside the remote call until cancelSync
                // releases the semaphore.
                release.acquireUninterruptibly();
                return result;
            }

            @Override
            public void cancelSync() {
                release.release();
            }
        });
        Thread working = start(new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
        // The loop waits until the sync thread is parked in acquire, so the cancel below arrives
        // while the call is in flight.
        while (working.isAlive() && !release.hasQueuedThreads()) {
            Thread.sleep(5);
        }
        adapter.onSyncCanceled();
        finish(working);
        // The canceled sync is expected to have unbound its one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The connection is left queued on the main looper, so this sync waits until the cancel.
        SyncResult result = new SyncResult();
        Thread waiting = start(result);
        adapter.onSyncCanceled();
        finish(waiting);
        assertEquals(new SyncResult().toString(), result.toString());
    }
}

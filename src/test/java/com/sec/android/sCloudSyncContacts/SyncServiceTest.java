/*
 * Reads the sync adapter metadata declared for this app to find its authority. It then drives the
 * ISyncAdapter returned by SyncService.onBind as the framework would, and waits for the finished
 * callback. startSync returns before the sync ends, so a blocking queue passes the SyncResult from
 * the sync thread to the test thread.
 */
package com.sec.android.sCloudSyncContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the sync framework: finds the sync adapter service, binds it and runs a first sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Test
    public void frameworkRunsFirstSync() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent("android.content.SyncAdapter");
        // This takes the first service answering the SyncAdapter action, and it fails at once if
        // none is declared.
        ServiceInfo info = pm.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser parser = info.loadXmlMetaData(pm, "android.content.SyncAdapter");
        // The attributes sit on the root element of the metadata XML, so parsing skips ahead to
        // the first start tag.
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        // The attribute is android:contentAuthority, so it is looked up under the Android resource
        // namespace URI.
        String authority = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
        assertEquals("com.android.contacts", authority);

        // setupService runs onCreate, so onBind below returns the adapter's binder.
        SyncService service = Robolectric.setupService(SyncService.class);
        // The sync thread needs a provider for the authority; SyncAdapter never uses it.
        ShadowContentResolver.registerProviderInternal(authority, new SearchRecentSuggestionsProvider());
        // Calls on the adapter binder then appear to come from the system user id, as the
        // framework's calls do.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        LinkedBlockingQueue<SyncResult> finished = new LinkedBlockingQueue<>();
        Account account = new Account("user", "com.sec.android.sCloudSync");
        // asInterface on this in-process binder gives the stub itself, so startSync runs without
        // marshalling.
        ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, authority, account, new Bundle());

        // poll waits up to 10 seconds for onFinished. A timeout gives null, and the test then
        // fails on the call.
        assertFalse(finished.poll(10, TimeUnit.SECONDS).hasError());
        // The first sync is expected to have made exactly one sync request to the content resolver
        // for this account and authority.
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }
}

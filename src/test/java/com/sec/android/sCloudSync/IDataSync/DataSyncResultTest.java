/*
 * Round-trips a DataSyncResult through a Parcel and checks that both the SyncResult fields and the
 * bundle extras survive.
 */
package com.sec.android.sCloudSync.IDataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncResultTest {
    @Test
    public void parcelCarriesExtrasAndSyncResult() {
        DataSyncResult sent = new DataSyncResult();
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        sent.setBundle(extras);
        SyncResult syncResult = new SyncResult();
        syncResult.stats.numInserts = 3;
        syncResult.tooManyRetries = true;
        sent.setSyncResult(syncResult);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // reading.
        parcel.setDataPosition(0);
        DataSyncResult received = DataSyncResult.CREATOR.createFromParcel(parcel);
        assertEquals(3, received.getSyncResult().stats.numInserts);
        assertTrue(received.getSyncResult().tooManyRetries);

        // DataSyncResult has no bundle getter, so the received copy is parceled again and the
        // bundle is read straight off the parcel, which works because writeToParcel writes it
        // first.
        Parcel again = Parcel.obtain();
        received.writeToParcel(again, 0);
        again.setDataPosition(0);
        assertEquals("value", again.readBundle().getString("key"));
    }
}

/*
 * Carries sync options in a Bundle and a SyncResult across a Binder call as one Parcelable.
 * writeToParcel writes the bundle and then the result, and CREATOR reads them back in that same
 * order, so the two methods must change together. The setters fill an instance before it is sent,
 * and getSyncResult reads the result on the receiving side; the bundle has no getter.
 */
package com.sec.android.sCloudSync.IDataSync;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sync extras and sync result, carried to the data sync service and back.
 */
public class DataSyncResult implements Parcelable {
    /* sync options */
    private Bundle mBundle = null;
    /* synchronize result */
    private SyncResult mSyncResult = null;

    public static final Parcelable.Creator<DataSyncResult> CREATOR = new Parcelable.Creator<DataSyncResult>() {
        @Override
        public DataSyncResult createFromParcel(Parcel in) {
            DataSyncResult result = new DataSyncResult();
            // The class's own loader is passed so that Parcelable values inside the bundle can be
            // rebuilt on reading.
            result.mBundle = in.readBundle(DataSyncResult.class.getClassLoader());
            result.mSyncResult = in.readTypedObject(SyncResult.CREATOR);
            return result;
        }

        @Override
        public DataSyncResult[] newArray(int size) {
            return new DataSyncResult[size];
        }
    };

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void setSyncResult(SyncResult syncResult) {
        mSyncResult = syncResult;
    }

    public SyncResult getSyncResult() {
        return mSyncResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
        // writeTypedObject writes a presence marker before the object, so a null mSyncResult is
        // written and comes back as null from readTypedObject.
        dest.writeTypedObject(mSyncResult, flags);
    }
}

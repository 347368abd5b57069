/*
 * Stand-in for Google Play services' advertising-ID service, which can't run here. Bound with Robolectric's
 * ShadowApplication for the intent AdvertisingIdFetcher sends, it answers the two transactions of
 * AdvertisingIdFetcher's proxy: 1 reads the id, 2 sets limit tracking and answers the new setting.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdServiceStub extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public final String advertisingId;
    public volatile boolean limitTracking;

    public AdvertisingIdServiceStub(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            limitTracking = data.readInt() != 0;
            reply.writeInt(limitTracking ? 1 : 0);
        }
        return true;
    }
}

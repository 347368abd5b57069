/*
 * Loads the device's advertising ID by binding to the Play services identifier service and talking
 * to it over raw Binder transactions. loadAdvertisingId binds with an explicit intent, then blocks
 * on a ServiceBinderConnection until onServiceConnected delivers the service binder.
 * AdvertisingIdServiceStub.asInterface wraps that binder, usually in a proxy that packs each call
 * into Parcels. The ID it reads is kept in an AtomicReference that getAdvertisingId returns, and
 * the service is unbound in a finally block whenever the bind succeeded.
 */
package com.unity3d.mediation.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.unity3d.mediation.logger.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Advertising ID provider that loads the user's advertising ID from Google Play Services.
 */
public class AdvertisingIdFetcher implements AdvertisingIdProvider {
    /**
     * Stays null until a load reads an ID; the AtomicReference lets the loading thread and readers
     * of getAdvertisingId share it without locking.
     */
    public AtomicReference<String> advertisingId = new AtomicReference<>();

    // Hands the binder of the connected service over to the thread waiting in takeBinder()
    public class ServiceBinderConnection implements ServiceConnection {
        /**
         * Unbounded queue, so put in onServiceConnected never waits for space, while take in
         * takeBinder blocks until a binder arrives.
         */
        public final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();
        public boolean consumed = false;

        /**
         * Blocks until the service binder is queued; the connection is marked consumed before
         * waiting, so one connection hands out at most one binder and any second call throws
         * IllegalStateException.
         */
        public IBinder takeBinder() throws InterruptedException, IllegalStateException {
            if (consumed) {
                throw new IllegalStateException();
            }

            this.consumed = true;
            return this.binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException e) {
                Logger.warning("Couldn't put service to binder queue");
                // Restores the interrupt flag that the interrupted put cleared, so code further up
                // the stack can still see it.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // nothing to do here...
        }
    }

    public interface AdvertisingIdService extends IInterface {
        String getId() throws RemoteException;
        boolean setLimitTracking(boolean limitTracking) throws RemoteException;

        abstract class AdvertisingIdServiceStub extends Binder implements AdvertisingIdService {

            /**
             * Returns null for a null binder; a binder in this process that already implements the
             * interface is used directly, otherwise calls go through a proxy.
             */
            public static AdvertisingIdService asInterface(IBinder iBinder) {
                if (iBinder == null) {
                    return null;
                } else {
                    IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    return iInterface instanceof AdvertisingIdService ? (AdvertisingIdService) iInterface : new AdvertisingIdServiceProxy(iBinder);
                }
            }

            public static class AdvertisingIdServiceProxy implements AdvertisingIdService {
                public final IBinder remote;

                public AdvertisingIdServiceProxy(IBinder iBinder) {
                    this.remote = iBinder;
                }

                @Override
                public String getId() throws RemoteException {
                    // Writes the interface descriptor, sends transaction 1 synchronously (flags
                    // 0), rethrows any exception the service wrote into the reply, then reads the
                    // ID string.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        this.remote.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        // Parcels come from a pool, so both are recycled even when the transaction
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public boolean setLimitTracking(boolean limitTracking) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // Booleans cross the binder as ints, 1 for true and 0 for false; the reply
                        // is read the same way, with any nonzero value meaning true.
                        data.writeInt(limitTracking ? 1 : 0);
                        this.remote.transact(2, data, reply, 0);
                        reply.readException();
                        return 0 != reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return this.remote;
                }
            }
        }
    }

    public AdvertisingIdFetcher() {
    }

    @Override
    public void loadAdvertisingId(Context context) {
        ServiceBinderConnection connection = new ServiceBinderConnection();
        Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
        serviceIntent.setPackage("com.google.android.gms");

        // A false return means the bind failed, so the code below neither waits for a binder nor
        // unbinds.
        boolean serviceSuccessfullyBound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        try {
            if (serviceSuccessfullyBound) {
                // Blocks this thread until onServiceConnected queues the binder.
                IBinder serviceBinder = connection.takeBinder();
                AdvertisingIdService adInfo = AdvertisingIdService.AdvertisingIdServiceStub.asInterface(serviceBinder);
                if (adInfo != null) {
                    // The ID is stored before setLimitTracking runs, so a RemoteException from
                    // that second call still leaves the ID available.
                    this.advertisingId.set(adInfo.getId());
                    adInfo.setLimitTracking(true);
                }
            } else {
                Logger.warning("Could not bind to identifier service intent.");
            }
        } catch (RemoteException | IllegalStateException | InterruptedException e) {
            Logger.warning("Couldn't get advertising info: " + e);
            Thread.currentThread().interrupt();
        }
        finally {
            // Runs on every path, including after a caught exception, but only for a bind that
            // succeeded.
            if (serviceSuccessfullyBound) {
                context.unbindService(connection);
            }
        }
    }

    @Override
    public String getAdvertisingId() {
        return this.advertisingId.get();
    }
}

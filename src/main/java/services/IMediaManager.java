/*
 * Binder interface for a download service, in the standard AIDL Stub and Proxy shape. A client
 * calls asInterface on the service's IBinder: in the same process it gets the Stub implementation
 * itself, and otherwise a Proxy that packs each call into a Parcel, sends it with a transaction
 * code and reads the reply. On the service side, onTransact unpacks the same fields in the same
 * order and calls the abstract methods that a Stub subclass implements. The transaction codes, the
 * argument order and the wire forms must match on both sides, so any change has to be made in
 * Proxy and onTransact together. Booleans travel as ints and a nullable item sits behind a 0/1
 * marker.
 */
package services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaManager extends android.os.IInterface {
    public static abstract class Stub extends Binder implements IMediaManager {
        /**
         * Written as the interface token at the start of every call and checked by
         * enforceInterface in onTransact; attachInterface also registers the Stub under it, so
         * both ends must use the same string.
         */
        private static final String DESCRIPTOR = "services.IMediaManager";
        /**
         * The codes run in sequence from 1, one per method. Proxy and onTransact switch on the
         * same constants, so renumbering breaks any peer built with the old numbers.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_checkNewDownloads = 3;
        static final int TRANSACTION_startDownload = 4;
        static final int TRANSACTION_stopDownload = 5;
        static final int TRANSACTION_deleteContent = 6;
        static final int TRANSACTION_setReservedStorage = 7;
        static final int TRANSACTION_downloadOnMobileNetwork = 8;
        static final int TRANSACTION_getLocalContent = 9;
        static final int TRANSACTION_getAllLocalContents = 10;
        static final int TRANSACTION_getCurrDownloading = 11;

        private static class Proxy implements IMediaManager {
            /**
             * The binder that every Proxy call goes through with transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void registerCallback(IMediaManagerCallback cb, String titleName) throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, and the receiving side reads it
                    // back with readStrongBinder.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    _data.writeString(titleName);
                    // Flags of 0 make this a two-way call: transact waits until the service has
                    // written its reply.
                    this.mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException rethrows any exception the service wrote into the reply, and
                    // it must be read before any result that follows it.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(IMediaManagerCallback cb, String titleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    _data.writeString(titleName);
                    this.mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void checkNewDownloads() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, since this call has no arguments.
                    this.mRemote.transact(TRANSACTION_checkNewDownloads, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startDownload(int passId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(passId);
                    this.mRemote.transact(TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_stopDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deleteContent(int passId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(passId);
                    this.mRemote.transact(TRANSACTION_deleteContent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setReservedStorage(long reservedStorage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(reservedStorage);
                    this.mRemote.transact(TRANSACTION_setReservedStorage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void downloadOnMobileNetwork(boolean allowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 for true and 0 for false, and onTransact treats any
                    // non-zero value as true.
                    _data.writeInt(allowed ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_downloadOnMobileNetwork, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public LocalContentItem getLocalContent(int passId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LocalContentItem _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(passId);
                    this.mRemote.transact(TRANSACTION_getLocalContent, _data, _reply, 0);
                    _reply.readException();
                    // A leading int tells whether an item follows: 0 means null, and anything else
                    // means a LocalContentItem was written next by the Stub.
                    _result = _reply.readInt() != 0 ? LocalContentItem.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int[] getAllLocalContents(String subscriptionRate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(subscriptionRate);
                    this.mRemote.transact(TRANSACTION_getAllLocalContents, _data, _reply, 0);
                    _reply.readException();
                    // createIntArray reads back the length and elements that writeIntArray wrote,
                    // and a null array written by the service comes back as null.
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getCurrDownloading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getCurrDownloading, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, matching onTransact, which writes the exception
                    // header and then the int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself, which is what asInterface relies on for same-process calls.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaManager asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When no local implementation is registered for DESCRIPTOR, the binder belongs to
            // another process, so calls are wrapped in a Proxy.
            if (iin == null || !(iin instanceof IMediaManager)) {
                return new Proxy(obj);
            }
            return (IMediaManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token, reads the arguments in the order the Proxy wrote them,
            // calls the implementation, then writes an empty exception header before any result.
            // Returning true marks the code as handled.
            switch (code) {
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the same order the Proxy wrote them: the callback binder first, then
                    // the title name.
                    registerCallback(IMediaManagerCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IMediaManagerCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkNewDownloads:
                    data.enforceInterface(DESCRIPTOR);
                    checkNewDownloads();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDownload:
                    data.enforceInterface(DESCRIPTOR);
                    startDownload(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopDownload:
                    data.enforceInterface(DESCRIPTOR);
                    stopDownload();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_deleteContent:
                    data.enforceInterface(DESCRIPTOR);
                    deleteContent(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setReservedStorage:
                    data.enforceInterface(DESCRIPTOR);
                    setReservedStorage(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_downloadOnMobileNetwork:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int becomes true, matching the Proxy's 1 or 0.
                    downloadOnMobileNetwork(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLocalContent: {
                    data.enforceInterface(DESCRIPTOR);
                    LocalContentItem _result = getLocalContent(data.readInt());
                    reply.writeNoException();
                    // The 1 or 0 marker comes before the item so that the Proxy knows whether to
                    // read one.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAllLocalContents: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = getAllLocalContents(data.readString());
                    reply.writeNoException();
                    // A null array is also written, and the Proxy's createIntArray turns it back
                    // into null.
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_getCurrDownloading: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCurrDownloading();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // This code is answered with the descriptor string alone, with no token check and
                // no exception header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any code not listed falls through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void registerCallback(IMediaManagerCallback cb, String titleName) throws RemoteException;

    void unregisterCallback(IMediaManagerCallback cb, String titleName) throws RemoteException;

    void checkNewDownloads() throws RemoteException;

    void startDownload(int passId) throws RemoteException;

    void stopDownload() throws RemoteException;

    void deleteContent(int passId) throws RemoteException;

    void setReservedStorage(long reservedStorage) throws RemoteException;

    void downloadOnMobileNetwork(boolean allowed) throws RemoteException;

    /**
     * The result may be null, in which case only the 0 marker is sent.
     */
    LocalContentItem getLocalContent(int passId) throws RemoteException;

    int[] getAllLocalContents(String subscriptionRate) throws RemoteException;

    int getCurrDownloading() throws RemoteException;
}

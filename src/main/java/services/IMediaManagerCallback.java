/*
 * Lets one process tell another about downloads keyed by passId: a pass was added, was deleted, or
 * its download progress changed. Callers get an IMediaManagerCallback from Stub.asInterface.
 * Across processes that object is a Proxy, which writes the arguments into a Parcel and sends them
 * over Binder with transaction code 1, 2 or 3. The receiving Stub's onTransact reads them back in
 * the same order and calls the implementation. Both sides must keep the same codes, argument order
 * and interface token, or calls fail or arrive garbled.
 */
package services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaManagerCallback extends android.os.IInterface {
    public static abstract class Stub extends Binder implements IMediaManagerCallback {
        private static class Proxy implements IMediaManagerCallback {
            /**
             * Binder of the remote Stub; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void downloadChanged(int passId, int downloadStatus, long downloadedBytes, long totalBytes,
                    long secondsLeft, long secondsToWatch) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("services.IMediaManagerCallback");
                    _data.writeInt(passId);
                    _data.writeInt(downloadStatus);
                    _data.writeLong(downloadedBytes);
                    _data.writeLong(totalBytes);
                    _data.writeLong(secondsLeft);
                    _data.writeLong(secondsToWatch);
                    // Flags 0 make this a blocking two-way call: the caller waits until the remote
                    // downloadChanged has run and a reply has come back.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows locally any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels come from a pool and go back to it even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deleted(int passId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("services.IMediaManagerCallback");
                    _data.writeInt(passId);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void added(int passId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("services.IMediaManagerCallback");
                    _data.writeInt(passId);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface in asInterface finds
         * it when caller and callee share a process.
         */
        public Stub() {
            attachInterface(this, "services.IMediaManagerCallback");
        }

        /**
         * Null gives null; a binder from this process gives the Stub itself so calls run directly;
         * any other binder is wrapped in a Proxy.
         */
        public static IMediaManagerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("services.IMediaManagerCallback");
            if (iin == null || !(iin instanceof IMediaManagerCallback)) {
                return new Proxy(obj);
            }
            return (IMediaManagerCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws SecurityException unless the Parcel starts with the token the Proxy
                    // wrote.
                    data.enforceInterface("services.IMediaManagerCallback");
                    // Java evaluates arguments left to right, so the two ints and four longs are
                    // read in the order the Proxy wrote them.
                    downloadChanged(data.readInt(), data.readInt(), data.readLong(), data.readLong(), data.readLong(),
                            data.readLong());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("services.IMediaManagerCallback");
                    deleted(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("services.IMediaManagerCallback");
                    added(data.readInt());
                    reply.writeNoException();
                    return true;
                // Equals IBinder.INTERFACE_TRANSACTION; it answers a descriptor query with the
                // interface name and needs no token.
                case 1598968902:
                    reply.writeString("services.IMediaManagerCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void added(int passId) throws RemoteException;

    void deleted(int passId) throws RemoteException;

    void downloadChanged(int passId, int downloadStatus, long downloadedBytes, long totalBytes, long secondsLeft,
            long secondsToWatch) throws RemoteException;
}

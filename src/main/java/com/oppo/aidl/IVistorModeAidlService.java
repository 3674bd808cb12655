/*
 * Defines a Binder interface with a single call, loadHideApps, that returns a list of component
 * names across processes. Stub is the receiving side: onTransact checks the interface token in the
 * incoming parcel, runs the local loadHideApps and writes its list into the reply. Proxy is the
 * calling side: it writes the same token, sends TRANSACTION_loadHideApps through the remote
 * binder, rethrows any exception recorded in the reply and reads the list back. asInterface
 * chooses between the two, so a caller in the same process gets the implementation itself and
 * skips parceling.
 */
package com.oppo.aidl;

public interface IVistorModeAidlService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.oppo.aidl.IVistorModeAidlService {
        private static final java.lang.String DESCRIPTOR = "com.oppo.aidl.IVistorModeAidlService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.oppo.aidl.IVistorModeAidlService interface,
         * generating a proxy if needed.
         */
        public static com.oppo.aidl.IVistorModeAidlService asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object registered by attachInterface in the
            // constructor only when the binder lives in this process; in that case the
            // implementation is returned directly.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.oppo.aidl.IVistorModeAidlService))) {
                return ((com.oppo.aidl.IVistorModeAidlService) iin);
            }
            return new com.oppo.aidl.IVistorModeAidlService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string that the proxy
                // writes as its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_loadHideApps: {
                    // Throws SecurityException if the caller's token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<android.content.ComponentName> _result = this.loadHideApps();
                    // The no-exception marker must come before the list, because Proxy calls
                    // readException before it reads the list.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            // Codes this stub does not know go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.oppo.aidl.IVistorModeAidlService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.util.List<android.content.ComponentName> loadHideApps() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<android.content.ComponentName> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_loadHideApps, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList gives null when the stub wrote a null list, so the
                    // returned value can be null.
                    _result = _reply.createTypedArrayList(android.content.ComponentName.CREATOR);
                } finally {
                    // Both parcels come from a shared pool and are handed back in finally, even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The only call code, counted from the first user transaction value; Stub and Proxy must
         * use the same number.
         */
        static final int TRANSACTION_loadHideApps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public java.util.List<android.content.ComponentName> loadHideApps() throws android.os.RemoteException;
}

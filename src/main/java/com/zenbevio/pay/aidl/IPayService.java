/*
 * The bank-card plug-in's pay service interface (IPayService.aidl), written out as the aidl tool
 * generates it. pay(json) blocks until the payment ends and answers the result JSON (ret_code ...).
 */
package com.zenbevio.pay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayService extends IInterface {

    String getVersion() throws RemoteException;

    String pay(String request) throws RemoteException;

    String query(String request) throws RemoteException;

    void registerCallback(IPayCallback callback) throws RemoteException;

    void unregisterCallback(IPayCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPayService {
        private static final String DESCRIPTOR = "com.zenbevio.pay.aidl.IPayService";
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPayService) {
                return (IPayService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_pay:
                case TRANSACTION_query:
                    data.enforceInterface(DESCRIPTOR);
                    String request = data.readString();
                    String result = code == TRANSACTION_pay ? pay(request) : query(request);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_registerCallback:
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    IPayCallback callback = IPayCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_registerCallback) {
                        registerCallback(callback);
                    } else {
                        unregisterCallback(callback);
                    }
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPayService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int code, String arg, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void callback(int code, IPayCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                return call(TRANSACTION_getVersion, null, false);
            }

            @Override
            public String pay(String request) throws RemoteException {
                return call(TRANSACTION_pay, request, true);
            }

            @Override
            public String query(String request) throws RemoteException {
                return call(TRANSACTION_query, request, true);
            }

            @Override
            public void registerCallback(IPayCallback callback) throws RemoteException {
                callback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IPayCallback callback) throws RemoteException {
                callback(TRANSACTION_unregisterCallback, callback);
            }
        }
    }
}

/*
 * Defines a four-method Binder interface and the client side that calls it across processes.
 * Stub.asInterface turns an IBinder into an EngineInterface. It returns the same-process object
 * when the binder has one, and otherwise wraps the binder in Proxy. Each Proxy method writes the
 * interface token and arguments into a Parcel, calls transact with a fixed code, rethrows any
 * exception the other side wrote, and reads the result. Both ends must agree on the descriptor
 * string and on the transaction codes.
 */
package app.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the OpenCV engine service
 */
public interface EngineInterface extends IInterface {

    /**
     * Stub is abstract, so a concrete service subclasses it and supplies the four methods. Because
     * Stub extends Binder, such an instance can be handed out as the service's IBinder.
     */
    public abstract static class Stub extends Binder implements EngineInterface {
        /**
         * Cast an IBinder object into an org.opencv.engine.OpenCVEngineInterface interface,
         * generating a proxy if needed.
         */
        public static EngineInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // registered this descriptor. The instanceof check guards the cast.
            IInterface iin = obj.queryLocalInterface("org.opencv.engine.OpenCVEngineInterface");
            if (iin != null && iin instanceof EngineInterface) {
                return (EngineInterface)iin;
            }
            // For a remote binder, every call goes through Proxy.
            return new Proxy(obj);
        }

        /**
         * Proxy holds only the remote binder and keeps no other state between calls, so one Proxy
         * can serve many calls.
         */
        private static class Proxy implements EngineInterface {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getEngineVersion() throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token lets the receiving side check that the call is meant for this
                    // interface before it reads any arguments.
                    _data.writeInterfaceToken("org.opencv.engine.OpenCVEngineInterface");
                    // Flag 0 makes the call synchronous, so the thread waits until the reply
                    // parcel has been filled.
                    mRemote.transact(1, _data, _reply, 0);
                    // This must come before the result is read. If the service wrote an exception,
                    // it is thrown here instead of being read as data.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getLibPath(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("org.opencv.engine.OpenCVEngineInterface");
                    // Arguments are written after the token, in the order the receiver reads them.
                    _data.writeString(packageName);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean installVersion(String version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("org.opencv.engine.OpenCVEngineInterface");
                    _data.writeString(version);
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The reply carries the boolean as an int. A nonzero value such as 1 becomes
                    // true, and 0 becomes false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getLibraryList(String version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("org.opencv.engine.OpenCVEngineInterface");
                    _data.writeString(version);
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Proxy maps the transaction codes as 1 for getEngineVersion, 2 for getLibPath, 3 for
     * installVersion and 4 for getLibraryList. Changing the codes on only one side breaks the
     * match.
     */
    public int getEngineVersion() throws RemoteException;
    public String getLibPath(String packageName) throws RemoteException;
    public boolean installVersion(String version) throws RemoteException;
    public String getLibraryList(String version) throws RemoteException;
}

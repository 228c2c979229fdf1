/*
 * Client side of a Binder interface. It builds request parcels tagged with the interface
 * descriptor, sends them synchronously, and turns an exception written by the remote side into a
 * local throw.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder     = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() { return binder; }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The token lets the receiving side check the descriptor before reading arguments.
        parcel.writeInterfaceToken(descriptor);

        return parcel;
    }

    protected final Parcel transactForReply(int method, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call synchronous. The request is always recycled; on success the
            // caller owns the returned reply and must recycle it.
            binder.transact(method, request, reply, 0);
            reply.readException();

        } catch (RuntimeException | RemoteException exception) {
            reply.recycle();
            throw exception;

        } finally {
            request.recycle();
        }

        return reply;
    }

    protected final void transactVoid(int method, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(method, request, reply, 0);
            reply.readException();

        } finally {
            request.recycle();
            reply.recycle();
        }
    }

}

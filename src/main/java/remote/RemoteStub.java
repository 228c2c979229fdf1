/*
 * Server side of a Binder interface. It registers itself under a descriptor and checks that
 * descriptor on every user transaction before passing the call to handleTransaction.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        // attachInterface makes queryLocalInterface return this object for the same descriptor
        // within the process.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int method, Parcel request, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are system codes left to Binder; if Binder does not
        // handle one, it still reaches handleTransaction.
        if(method > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(method, request, reply, flags);
        } else {
            request.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }

        if(handled) return true;

        return handleTransaction(method, request, reply, flags);
    }

    protected boolean handleTransaction(
            int method, Parcel request, Parcel reply, int flags
    ) throws RemoteException {

        throw new NullPointerException();
    }

    @Override
    public IBinder asBinder() { return this; }

}

/*
 * Exercises RemoteProxy and RemoteStub by handing an EchoStub straight to an EchoProxy as its
 * IBinder, so each call goes through transact within the process. Method 1 returns the argument
 * prefixed with "echo:". Any other code answers with an IllegalArgumentException written into the
 * reply. A proxy built with a different descriptor is expected to be refused with
 * SecurityException.
 */
package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class RemoteProxyStubTest {

    static final String DESCRIPTOR = "test.IEcho";

    static class EchoStub extends RemoteStub {
        EchoStub() { super(DESCRIPTOR); }

        @Override
        protected boolean handleTransaction(int method, Parcel request, Parcel reply, int flags) {
            String arg = request.readString();
            if (method == 1) {
                reply.writeNoException();
                reply.writeString("echo:" + arg);
            } else {
                // IllegalArgumentException is one of the exception types a Parcel can carry, and
                // the proxy side is expected to rethrow it with its message.
                reply.writeException(new IllegalArgumentException("bad " + arg));
            }
            return true;
        }
    }

    static class EchoProxy extends RemoteProxy {
        EchoProxy(IBinder binder, String descriptor) { super(binder, descriptor); }

        String echo(String s) throws RemoteException {
            Parcel request = newRequestParcel();
            request.writeString(s);
            // The string is read out before the reply is recycled, and the reply is not touched
            // afterwards.
            Parcel reply = transactForReply(1, request);
            String result = reply.readString();
            reply.recycle();
            return result;
        }

        void fail(String s) throws RemoteException {
            Parcel request = newRequestParcel();
            request.writeString(s);
            transactVoid(2, request);
        }
    }

    @Test
    public void callCrossesTheBinderAndTheReplyComesBack() throws RemoteException {
        assertEquals("echo:hi", new EchoProxy(new EchoStub(), DESCRIPTOR).echo("hi"));
    }

    @Test
    public void stubExceptionsReachTheCallerAndWrongTokensAreRefused() {
        EchoStub stub = new EchoStub();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new EchoProxy(stub, DESCRIPTOR).fail("x"));
        assertEquals("bad x", e.getMessage());
        // Same stub, other descriptor: the request's interface token no longer matches, and the
        // call is expected to fail.
        assertThrows(SecurityException.class, () -> new EchoProxy(stub, "other.IEcho").echo("hi"));
    }
}

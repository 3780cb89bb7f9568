/*
 * Checks that a CallbackParcel written into a Parcel still reaches the sender's own deliverResult.
 * The first test reads the parcel back in the same process and calls the received side directly.
 * The second forces the call through Binder.transact, as a caller in another process would. Both
 * tests record each delivery as the result code and the plate text joined by a colon.
 */
package app.callback;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackParcelTest {

    private final List<String> delivered = new ArrayList<>();

    /**
     * This sender-side override is where every result lands, so each assertion reads what it
     * appended.
     */
    private final CallbackParcel written = new CallbackParcel(Parcel.obtain()) {
        @Override
        protected void deliverResult(int resultCode, Bundle data) {
            delivered.add(resultCode + ":" + data.getString("plate"));
        }
    };

    private static Bundle plate(String plate) {
        Bundle data = new Bundle();
        data.putString("plate", plate);
        return data;
    }

    @Test
    public void callOnTheReadSideReachesTheWrittenOne() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel starts at the data writeToParcel put there.
        // Without this, reading would begin after the written data.
        parcel.setDataPosition(0);
        CallbackParcel received = CallbackParcel.CREATOR.createFromParcel(parcel);
        received.remote.onCallback(7, plate("1กข 1234"));
        // Code 7 and the bundle's plate string come back joined by a colon, which shows that both
        // the int and the non-ASCII text survived the trip.
        assertEquals("7:1กข 1234", delivered.get(0));
    }

    @Test
    public void callFromAnotherProcessTravelsAsATransaction() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        // The stub written into the parcel is a local Binder. The anonymous Binder below hands
        // every transaction it receives straight to that stub.
        final Binder stub = (Binder) written.remote.asBinder();
        // a binder of another process: no local interface, every call goes through transact
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        IRemoteCallback.RemoteCallbackStub.asInterface(remote).onCallback(3, plate("2ขค 5678"));
        assertEquals("3:2ขค 5678", delivered.get(0));
    }
}

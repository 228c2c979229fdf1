/*
 * Binder interface that creates or finds ParcelableRecord items for a given user id and profile
 * record; each call may throw RemoteException.
 */
package ipc;

import remote.ParcelableRecord;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteItemOps extends IInterface {
	public ParcelableRecord createItem(ParcelableRecord parcelableRecord,
			String displayGroup, int userId,
			ParcelableRecord profileParcelableRecord) throws RemoteException;

	public ParcelableRecord findItem(ParcelableRecord filter, String sortOrder,
			int userId, ParcelableRecord profileParcelableRecord)
			throws RemoteException;
}

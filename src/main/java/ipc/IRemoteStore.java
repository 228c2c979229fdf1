/*
 * Binder interface for a remote store of ParcelableRecord items: a size count plus insert, query,
 * update and delete, each tied to a parent content string and able to throw RemoteException.
 */
package ipc;

import remote.ParcelableRecord;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteStore extends IInterface {
	public int size() throws RemoteException;

	public int updateItem(ParcelableRecord parcelableRecord,
			String parentContentString, boolean isRequestLocalStore)
			throws RemoteException;

	public ParcelableRecord queryItem(ParcelableRecord parcelableRecord,
			String parentContentString, int orgId) throws RemoteException;

	public ParcelableRecord insertItem(ParcelableRecord parcelableRecord,
			String parentContentString, int orgId) throws RemoteException;

	public int deleteItem(ParcelableRecord parcelableRecord,
			String parentContentString, boolean isFreeze) throws RemoteException;
}

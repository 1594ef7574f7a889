/*
 * Binder interface whose one call takes a state listener and returns an int.
 */
package com.dorsaza;

import android.os.IInterface;
import android.os.RemoteException;

public interface MasterInterface extends IInterface {

	 int update(UpdateStateListener listener)throws RemoteException;

}

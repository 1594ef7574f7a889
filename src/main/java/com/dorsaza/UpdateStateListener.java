package com.dorsaza;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback contract the remote update service uses to report state changes.
 */
public abstract  interface UpdateStateListener extends IInterface
{

	void onStateChange(int state)throws RemoteException;

}

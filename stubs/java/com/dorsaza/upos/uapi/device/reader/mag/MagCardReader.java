// Stand-in for the UPOS device service's magnetic stripe reader (a remote AIDL object on the
// terminal). It reads a card only when a test presents one with presentCard.
package com.dorsaza.upos.uapi.device.reader.mag;

import android.os.Bundle;
import android.os.RemoteException;

public class MagCardReader {

    private static MagCardReader instance;

    private OnSearchMagCardListener listener;

    private MagCardReader() {
    }

    public static synchronized MagCardReader get() {
        if (instance == null) {
            instance = new MagCardReader();
        }
        return instance;
    }

    /**
     * Test hook: swipes a card. A running search gets retCode and info once.
     *
     * @return true when a search was running and was told
     */
    public static boolean presentCard(int retCode, MagCardInfoEntity info) throws RemoteException {
        MagCardReader reader = get();
        OnSearchMagCardListener found;
        synchronized (reader) {
            found = reader.listener;
            reader.listener = null;
        }
        if (found == null) {
            return false;
        }
        found.onSearchResult(retCode, info);
        return true;
    }

    /**
     * Test hook: ends any search.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized void searchCard(OnSearchMagCardListener listener, int timeout) throws RemoteException {
        this.listener = listener;
    }

    public synchronized void searchCardEx(OnSearchMagCardListener listener, int timeout, Bundle params)
            throws RemoteException {
        this.listener = listener;
    }

    public synchronized void setIsCheckLrc(Boolean checkLrc) throws RemoteException {
    }

    public synchronized void stopSearch() throws RemoteException {
        listener = null;
    }
}

// Stand-in for the UPOS device service's chip / contactless card reader (a remote AIDL object on
// the terminal). It finds a card only when a test presents one with presentCard.
package com.dorsaza.upos.uapi.device.reader.icc;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class IccCardReader {

    private static final Map<Integer, IccCardReader> READERS = new HashMap<Integer, IccCardReader>();

    private final int readerNo;

    private OnSearchIccCardListener listener;

    private boolean cardInside;

    private IccCardReader(int readerNo) {
        this.readerNo = readerNo;
    }

    /**
     * The reader with the given number (1 to 3 contact slots, 4 to 6 PSAM slots, 7 contactless);
     * null for any other number.
     */
    public static synchronized IccCardReader get(int readerNo) {
        if (readerNo < 1 || readerNo > 7) {
            return null;
        }
        IccCardReader reader = READERS.get(readerNo);
        if (reader == null) {
            reader = new IccCardReader(readerNo);
            READERS.put(readerNo, reader);
        }
        return reader;
    }

    /**
     * Test hook: puts a card into reader readerNo. A running search gets retCode and outMap once.
     *
     * @return true when a search was running and was told
     */
    public static boolean presentCard(int readerNo, int retCode, Bundle outMap) throws RemoteException {
        IccCardReader reader = get(readerNo);
        if (reader == null) {
            return false;
        }
        OnSearchIccCardListener found;
        synchronized (reader) {
            reader.cardInside = true;
            found = reader.listener;
            reader.listener = null;
        }
        if (found == null) {
            return false;
        }
        found.onSearchResult(retCode, outMap);
        return true;
    }

    /**
     * Test hook: takes the card out of every reader and ends every search.
     */
    public static synchronized void reset() {
        READERS.clear();
    }

    public synchronized void searchCard(OnSearchIccCardListener listener, int timeout, String[] cardTypes)
            throws RemoteException {
        this.listener = listener;
    }

    public synchronized boolean setupReaderConfig(Bundle config) throws RemoteException {
        return true;
    }

    public synchronized void stopSearch() throws RemoteException {
        listener = null;
    }

    public synchronized boolean isCardExists() throws RemoteException {
        return cardInside;
    }
}

/*
 * Runnable carrying one scan result; when the dispatcher's main-looper handler runs it, it calls
 * the dispatcher's wrapped listener with the stored code and data unchanged.
 */
package com.dorsaza.upos.sdk.scanner;

class ScanResultTask implements Runnable {

    final ScanListenerDispatcher dispatcher;

    private final int resultCode;
    private final byte[] data;

    ScanResultTask(ScanListenerDispatcher dispatcher, int resultCode, byte[] data) {
        this.dispatcher = dispatcher;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        dispatcher.listener.onScanResult(resultCode, data);
    }
}

package com.dorsaza.upos.sdk.printer;

/**
 * Told the outcome of a print job started with PrinterManager.startPrint.
 */
public interface OnPrintResultListener {

    /**
     * @param resultCode 0 when everything was printed, another value when printing failed
     */
    void onPrintResult(int resultCode);
}

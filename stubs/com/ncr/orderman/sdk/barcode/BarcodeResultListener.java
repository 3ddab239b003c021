// Stand-in for the NCR Orderman SDK's barcode listener: only the members the Java peers implement.
package com.ncr.orderman.sdk.barcode;

public interface BarcodeResultListener {
    void onScanFailed();

    void onScanResult(BarcodeResultData data);
}

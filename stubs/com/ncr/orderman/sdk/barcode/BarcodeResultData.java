// Stand-in for the NCR Orderman SDK's barcode result type, named by the barcode listener.
package com.ncr.orderman.sdk.barcode;

public class BarcodeResultData {
}

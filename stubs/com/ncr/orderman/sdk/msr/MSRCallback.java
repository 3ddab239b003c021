// Stand-in for the NCR Orderman SDK's card-reader listener: only the members the Java peers implement.
package com.ncr.orderman.sdk.msr;

public interface MSRCallback {
    void onMSRData(int status, byte[] track1, byte[] track2, byte[] track3);

    void onMSRError(String message, int code, int detail1, int detail2, int detail3);

    void onReadStatus(int status);

    void onSessionInvalidated();
}

// Stand-in for the NCR Orderman SDK's card-reader listener: only the members the Java peers implement.
package com.ncr.orderman.sdk.msr;

public interface MSRCallback {
    void onMSRData(int session, byte[] track1, byte[] track2, byte[] track3);

    void onMSRError(String message, int first, int second, int third, int fourth);

    void onReadStatus(int status);

    void onSessionInvalidated();
}

// Stand-in for the NCR Orderman SDK's MSR session listener: only the members the Java peers implement.
package com.ncr.orderman.sdk.msr;

public interface MSRSessionCallback {
    void onSessionCreated(int session);
}

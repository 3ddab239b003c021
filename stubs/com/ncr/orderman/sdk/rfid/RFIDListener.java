// Stand-in for the NCR Orderman SDK's RFID listener: only the members the Java peers implement.
package com.ncr.orderman.sdk.rfid;

public interface RFIDListener {
    void onAdapterLost();

    void onTagRead(RFIDAdapter.TagType tagType, byte[] data);
}

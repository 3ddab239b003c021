// Stand-in for the NCR Orderman SDK's RFID adapter, named by the RFID listener for its tag type.
package com.ncr.orderman.sdk.rfid;

public class RFIDAdapter {
    public enum TagType {
    }
}

/*
 * Holds a named byte payload with an optional MD5 string and compares instances by value. equals
 * and hashCode both use the filename, the payload contents and the MD5, so two files with equal
 * bytes but different MD5 strings are unequal.
 */
package io.mpos.shared.accessories.modules;

import java.util.Arrays;

public class AccessoryFile {
    private String mFilename;
    private byte[] mPayload;
    /**
     * Stays null until setMD5 is called, because the constructor does not set it, yet it still
     * takes part in equals and hashCode.
     */
    private String mMD5;

    public AccessoryFile(String filename, byte[] payload) {
        mFilename = filename;
        mPayload = payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryFile that = (AccessoryFile) o;

        if (mFilename != null ? !mFilename.equals(that.mFilename) : that.mFilename != null) return false;
        // Arrays.equals compares the bytes themselves, so two separate arrays with the same bytes
        // match, and two null payloads also match.
        if (!Arrays.equals(mPayload, that.mPayload)) return false;
        return mMD5 != null ? mMD5.equals(that.mMD5) : that.mMD5 == null;

    }

    public String getFilename() {
        return mFilename;
    }

    public String getMD5() {
        return mMD5;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    @Override
    public int hashCode() {
        int result = mFilename != null ? mFilename.hashCode() : 0;
        // Arrays.hashCode hashes the array contents, which keeps it consistent with the
        // content-based equals.
        result = 31 * result + Arrays.hashCode(mPayload);
        result = 31 * result + (mMD5 != null ? mMD5.hashCode() : 0);
        return result;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public void setMD5(String MD5) {
        mMD5 = MD5;
    }

    public void setPayload(byte[] payload) {
        mPayload = payload;
    }

    @Override
    public String toString() {
        // Prints only the payload length, or the text null! when there is no payload, rather than
        // the bytes.
        return "AccessoryFile{" +
                "mFilename='" + mFilename + '\'' +
                ", mPayload.length=" + (mPayload != null ? mPayload.length : "null!") +
                ", mMD5='" + mMD5 + '\'' +
                '}';
    }
}

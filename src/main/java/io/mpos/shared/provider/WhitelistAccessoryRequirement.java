/*
 * Holds one accessory requirement entry: a name, a version, raw data and signature bytes, and MD5
 * and SHA-256 strings, each set through a plain setter. equals and hashCode cover all six fields
 * and compare the byte arrays by content, so two instances filled with equal values are equal.
 */
package io.mpos.shared.provider;

import java.util.Arrays;

/**
 * Class representing Whitelist requirement
 */
public class WhitelistAccessoryRequirement {

    private String mName;

    private String mVersion;

    private byte[] mData;

    private byte[] mSignature;

    private String mMd5;

    private String mSha256;

    /**
     * Sets no field, so every getter returns null until its setter is called.
     */
    public WhitelistAccessoryRequirement() {
    }

    public WhitelistAccessoryRequirement(String name) {
        mName = name;
    }

    /**
     * Byte arrays are compared with Arrays.equals, so equal content counts even for distinct array
     * objects, and a null field equals only a null field. Because getClass is compared, a subclass
     * instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WhitelistAccessoryRequirement that = (WhitelistAccessoryRequirement) o;

        if (mData != null ? !Arrays.equals(mData, that.mData) : that.mData != null) return false;
        if (mMd5 != null ? !mMd5.equals(that.mMd5) : that.mMd5 != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mSha256 != null ? !mSha256.equals(that.mSha256) : that.mSha256 != null) return false;
        if (mSignature != null ? !Arrays.equals(mSignature, that.mSignature) : that.mSignature != null)
            return false;
        if (mVersion != null ? !mVersion.equals(that.mVersion) : that.mVersion != null)
            return false;

        return true;
    }

    public byte[] getData() {
        return mData;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getName() {
        return mName;
    }

    public String getSha256() {
        return mSha256;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Hashes the same six fields as equals, using Arrays.hashCode for the byte arrays, so equal
     * objects get equal hash codes. Every field has a setter, so changing one while the object
     * sits in a hash-based collection leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mVersion != null ? mVersion.hashCode() : 0);
        result = 31 * result + (mData != null ? Arrays.hashCode(mData) : 0);
        result = 31 * result + (mSignature != null ? Arrays.hashCode(mSignature) : 0);
        result = 31 * result + (mMd5 != null ? mMd5.hashCode() : 0);
        result = 31 * result + (mSha256 != null ? mSha256.hashCode() : 0);
        return result;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show up in
     * equals, hashCode and toString.
     */
    public void setData(byte[] data) {
        mData = data;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSha256(String sha256) {
        mSha256 = sha256;
    }

    public void setSignature(byte[] signature) {
        mSignature = signature;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Prints the full byte contents of data and signature through Arrays.toString, and "null" for
     * any unset field.
     */
    @Override
    public String toString() {
        return "WhitelistAccessoryRequirement{" +
                "mName='" + mName + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mData='" + Arrays.toString(mData) + '\'' +
                ", mSignature='" + Arrays.toString(mSignature) + '\'' +
                ", mMd5='" + mMd5 + '\'' +
                ", mSha256='" + mSha256 + '\'' +
                '}';
    }
}

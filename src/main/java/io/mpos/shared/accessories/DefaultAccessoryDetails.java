/*
 * Holds four descriptive strings for an accessory: serial number, OS version, software version and
 * type. equals and hashCode use all four and treat null fields as values, so two instances match
 * when every field matches or both are null. The serial number is the only field that can change
 * after construction.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;

public class DefaultAccessoryDetails implements AccessoryDetails {
    private String mSerialNumber;
    private String mOsVersion;
    private String mSoftwareVersion;
    private String mType;

    public DefaultAccessoryDetails(final String serialNumber, final String osVersion, final String softwareVersion, final String type) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mType = type;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a DefaultAccessoryDetails,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        final DefaultAccessoryDetails that = (DefaultAccessoryDetails) o;

        if (mOsVersion != null ? !mOsVersion.equals(that.mOsVersion) : that.mOsVersion != null)
            return false;
        if (mSerialNumber != null ? !mSerialNumber.equals(that.mSerialNumber) : that.mSerialNumber != null)
            return false;
        if (mSoftwareVersion != null ? !mSoftwareVersion.equals(that.mSoftwareVersion) : that.mSoftwareVersion != null)
            return false;
        return !(mType != null ? !mType.equals(that.mType) : that.mType != null);

    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // The fields are combined with the usual 31 multiplier, and a null field counts as 0. For
        // example, all-null details hash to 0.
        int result = mSerialNumber != null ? mSerialNumber.hashCode() : 0;
        result = 31 * result + (mOsVersion != null ? mOsVersion.hashCode() : 0);
        result = 31 * result + (mSoftwareVersion != null ? mSoftwareVersion.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    /**
     * Changing the serial number changes equals and hashCode, so an instance must not be modified
     * while it sits in a hash-based collection.
     */
    public void setSerialNumber(final String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryDetails{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}

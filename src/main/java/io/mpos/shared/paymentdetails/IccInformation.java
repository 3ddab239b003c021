/*
 * Holds card data gathered during a chip-card read as nine nullable strings: account number, card
 * sequence number, expiry, cardholder name, masked track 2, PIN data and KSN, SRED data and KSN.
 * Values come in through the five-argument constructor, the setters, or mergeWithIccInformation,
 * which folds in another instance's non-null fields. equals and hashCode both cover all nine
 * fields, so two instances compare equal only when every field matches. None of the methods share
 * state beyond the fields of the instance itself.
 */
package io.mpos.shared.paymentdetails;

public class IccInformation {

    protected String mCardholderName;
    /**
     * The field name keeps its spelling and is reached through getCardSequenceNumber and
     * setCardSequenceNumber.
     */
    protected String mCardSequenceNUmber;
    protected String mExpirationDate;
    protected String mMaskedAccountNumber;
    protected String mMaskedTrack2;
    protected String mPinData;
    protected String mPinKSN;
    protected String mSredData;
    protected String mSredKSN;

    /**
     * All nine fields start as null; fill them with the setters or mergeWithIccInformation.
     */
    public IccInformation() {
    }

    /**
     * Only five fields are set here; cardholder name, masked track 2, PIN data and PIN KSN stay
     * null until set or merged.
     */
    public IccInformation(String maskedAccountNumber, String cardSequenceNumber, String expirationDate,
                          String sredData, String sredKSN) {
        this.mMaskedAccountNumber = maskedAccountNumber;
        this.mCardSequenceNUmber = cardSequenceNumber;
        this.mExpirationDate = expirationDate;
        this.mSredData = sredData;
        this.mSredKSN = sredKSN;
    }

    /**
     * The exact-class check means an instance of a subclass never equals a plain IccInformation,
     * even with identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IccInformation that = (IccInformation) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (mCardSequenceNUmber != null ? !mCardSequenceNUmber.equals(that.mCardSequenceNUmber) : that.mCardSequenceNUmber != null)
            return false;
        if (mCardholderName != null ? !mCardholderName.equals(that.mCardholderName) : that.mCardholderName != null)
            return false;
        if (mExpirationDate != null ? !mExpirationDate.equals(that.mExpirationDate) : that.mExpirationDate != null)
            return false;
        if (mMaskedAccountNumber != null ? !mMaskedAccountNumber.equals(that.mMaskedAccountNumber) : that.mMaskedAccountNumber != null)
            return false;
        if (mMaskedTrack2 != null ? !mMaskedTrack2.equals(that.mMaskedTrack2) : that.mMaskedTrack2 != null)
            return false;
        if (mPinData != null ? !mPinData.equals(that.mPinData) : that.mPinData != null)
            return false;
        if (mPinKSN != null ? !mPinKSN.equals(that.mPinKSN) : that.mPinKSN != null)
            return false;
        if (mSredData != null ? !mSredData.equals(that.mSredData) : that.mSredData != null)
            return false;
        if (mSredKSN != null ? !mSredKSN.equals(that.mSredKSN) : that.mSredKSN != null)
            return false;

        return true;
    }

    public String getCardSequenceNumber() {
        return mCardSequenceNUmber;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public String getPinData() {
        return mPinData;
    }

    public String getPinKSN() {
        return mPinKSN;
    }

    public String getSredData() {
        return mSredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    /**
     * The same nine fields as equals are mixed in a different order, which keeps equal objects
     * hashing alike; with every field null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = (mMaskedAccountNumber != null ? mMaskedAccountNumber.hashCode() : 0);
        result = 31 * result + (mCardSequenceNUmber != null ? mCardSequenceNUmber.hashCode() : 0);
        result = 31 * result + (mExpirationDate != null ? mExpirationDate.hashCode() : 0);
        result = 31 * result + (mSredData != null ? mSredData.hashCode() : 0);
        result = 31 * result + (mSredKSN != null ? mSredKSN.hashCode() : 0);
        result = 31 * result + (mPinData != null ? mPinData.hashCode() : 0);
        result = 31 * result + (mPinKSN != null ? mPinKSN.hashCode() : 0);
        result = 31 * result + (mMaskedTrack2 != null ? mMaskedTrack2.hashCode() : 0);
        result = 31 * result + (mCardholderName != null ? mCardholderName.hashCode() : 0);
        return result;
    }

    /**
     * Each non-null field of other overwrites this instance's value, while a null in other keeps
     * the current value, so a merge can fill or replace fields but never clear one. For example,
     * if this holds account number A and other holds a null account number with PIN data P, the
     * result keeps A and gains P. A null other changes nothing.
     */
    public void mergeWithIccInformation(IccInformation other) {
        if (other == null) {
            return;
        }

        if (other.mMaskedAccountNumber != null) {
            mMaskedAccountNumber = other.mMaskedAccountNumber;
        }

        if (other.mCardSequenceNUmber != null) {
            mCardSequenceNUmber = other.mCardSequenceNUmber;
        }

        if (other.mExpirationDate != null) {
            mExpirationDate = other.mExpirationDate;
        }

        if (other.mSredData != null) {
            mSredData = other.mSredData;
        }

        if (other.mSredKSN != null) {
            mSredKSN = other.mSredKSN;
        }

        if (other.mPinData != null) {
            mPinData = other.mPinData;
        }

        if (other.mPinKSN != null) {
            mPinKSN = other.mPinKSN;
        }

        if (other.mMaskedTrack2 != null) {
            mMaskedTrack2 = other.mMaskedTrack2;
        }

        if (other.mCardholderName != null) {
            // The cardholder name is copied as other stores it; the trimming in setCardholderName
            // applies only when that setter was used.
            mCardholderName = other.mCardholderName;
        }
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.mCardSequenceNUmber = cardSequenceNumber;
    }

    public void setCardholderName(String cardholderName) {
        // Leading and trailing whitespace is removed, so " A B " is stored as "A B"; null stays
        // null.
        this.mCardholderName = cardholderName != null ? cardholderName.trim() : cardholderName;
    }

    public void setExpirationDate(String expirationDate) {
        this.mExpirationDate = expirationDate;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.mMaskedAccountNumber = maskedAccountNumber;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.mMaskedTrack2 = maskedTrack2;
    }

    public void setPinData(String pinData) {
        this.mPinData = pinData;
    }

    public void setPinKSN(String pinKSN) {
        this.mPinKSN = pinKSN;
    }

    public void setSredData(String sredData) {
        this.mSredData = sredData;
    }

    public void setSredKSN(String sredKSN) {
        this.mSredKSN = sredKSN;
    }

    @Override
    public String toString() {
        // Every field is printed as stored, with a null field shown as the text null inside the
        // quotes.
        return "IccInformation{" +
                "mMaskedAccountNumber='" + mMaskedAccountNumber + '\'' +
                ", mCardSequenceNUmber='" + mCardSequenceNUmber + '\'' +
                ", mExpirationDate='" + mExpirationDate + '\'' +
                ", mSredData='" + mSredData + '\'' +
                ", mSredKSN='" + mSredKSN + '\'' +
                ", mPinData='" + mPinData + '\'' +
                ", mPinKSN='" + mPinKSN + '\'' +
                ", mMaskedTrack2='" + mMaskedTrack2 + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                '}';
    }
}

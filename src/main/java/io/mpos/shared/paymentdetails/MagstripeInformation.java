/*
 * Holds card data gathered from a magnetic-stripe read, including masked account number and track
 * 2, service code, track format, PIN and SRED values and the unencrypted tracks. The track-2
 * constructor masks the track, parses the account number from the masked track, looks up the card
 * scheme, picks ISO or ANSI format from scheme and track length, and parses a service code only
 * for ISO tracks. The account-number constructor masks the number and always sets ISO.
 * mergeWithMagstripeInformation folds in another instance's non-null fields, and toString hides
 * PIN data and the unencrypted tracks.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.a.e.c;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;

public class MagstripeInformation {

    /**
     * An American Express track 2 shorter than 37 characters is treated as ANSI, and one of 37 or
     * more as ISO.
     */
    private static final int AMEX_ISO_TRACK_LENGTH = 37;

    private String mCardholderName;
    private Format mFormat;
    private String mMaskedAccountNumber;
    private String mMaskedTrack2;
    private String mPinData;
    private String mPinKSN;
    /**
     * Set only through setRawTrack2; it is not merged and toString leaves it out.
     */
    private byte[] mRawTrack2;
    private MagstripeServiceCode mServiceCode;
    private String mSredData;
    private String mSredKSN;
    private String mUnencryptedTrack1;
    private String mUnencryptedTrack2;
    private String mUnencryptedTrack3;

    public MagstripeInformation() {
    }

    /**
     * Constructor.
     * <p>
     * Will try to parse the passed track 2 data to extract available information.
     *
     * @param track2 track 2 data (may be unmasked, will be masked by this constructor)
     */
    public MagstripeInformation(String track2) {
        // Masking happens first, so the account number is parsed from the masked track and only
        // the masked form is kept.
        mMaskedTrack2 = CardHelper.maskTrack2Data(track2);
        mMaskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(mMaskedTrack2);

        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(mMaskedAccountNumber, true);
        mFormat = parseFormat(scheme, mMaskedTrack2);
        // A service code is parsed from the track only for ISO format; an ANSI track (a short
        // American Express one) gets new c() instead.
        mServiceCode = (mFormat == Format.ISO) ? MagstripeServiceCodeFactory.build(scheme, CardHelper.parseServiceCodeFromTrack2(mMaskedTrack2)) : new c();
    }

    /**
     * Constructor.
     * <p>
     * Will create a new instance with the passed account number.
     *
     * @param accountNumber account number
     * @param serviceCode   service code (may be <code>null</code>)
     */
    public MagstripeInformation(String accountNumber, String serviceCode) {
        // The masked track 2 stays null here, and the format is set to ISO whatever the scheme
        // turns out to be.
        mMaskedAccountNumber = CardHelper.maskAccountNumber(accountNumber);

        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(mMaskedAccountNumber, true);
        mFormat = Format.ISO;
        // A null service code string gives new c() rather than a parsed service code.
        mServiceCode = (serviceCode != null) ? MagstripeServiceCodeFactory.build(scheme, serviceCode) : new c();
    }

    /**
     * Only American Express can yield ANSI: a 36-character track gives ANSI and a 40-character one
     * ISO, while every other listed scheme, and any value missing from the switch, falls through
     * to ISO. A null scheme makes the switch throw a NullPointerException, and for American
     * Express the track must be non-null because its length is read.
     */
    private Format parseFormat(final PaymentDetailsScheme scheme, final String track2) {
        switch (scheme) {
            case AMERICAN_EXPRESS:
                if (track2.length() < AMEX_ISO_TRACK_LENGTH) {
                    return Format.ANSI;
                }
                return Format.ISO;
            case UNKNOWN:
            case DINERS:
            case DISCOVER:
            case JCB:
            case MAESTRO:
            case MASTERCARD:
            case VISA:
            case VISA_ELECTRON:
            case UNION_PAY:
            case VISA_INTERLINK:
            case DISCOVER_COMMON_DEBIT:
            case MASTERCARD_COMMON_DEBIT:
            case VISA_COMMON_DEBIT:
            case GH_LINK:
                return Format.ISO;
        }
        return Format.ISO;
    }

    @Override
    public String toString() {
        // PIN data and the three unencrypted tracks appear as **** when set and as null otherwise;
        // the other fields, including SRED data, are shown as stored, and the raw track 2 bytes
        // are left out.
        return "MagstripeInformation{" +
                "mMaskedAccountNumber='" + mMaskedAccountNumber + '\'' +
                ", mServiceCode=" + mServiceCode +
                ", mSredData='" + mSredData + '\'' +
                ", mSredKSN='" + mSredKSN + '\'' +
                ", mPinData='" + (mPinData == null ? null : "****") + '\'' +
                ", mPinKSN='" + mPinKSN + '\'' +
                ", mMaskedTrack2='" + mMaskedTrack2 + '\'' +
                ", mUnencryptedTrack1='" + (mUnencryptedTrack1 == null ? null : "****") + '\'' +
                ", mUnencryptedTrack2='" + (mUnencryptedTrack2 == null ? null : "****") + '\'' +
                ", mUnencryptedTrack3='" + (mUnencryptedTrack3 == null ? null : "****") + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                ", mFormat=" + mFormat + '\'' +
                '}';
    }

    public String getCardholderName() {
        return mCardholderName;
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

    public byte[] getRawTrack2() {
        return mRawTrack2;
    }

    public MagstripeServiceCode getServiceCode() {
        return mServiceCode;
    }

    public String getSredData() {
        return mSredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    public String getUnencryptedTrack1() {
        return mUnencryptedTrack1;
    }

    public String getUnencryptedTrack2() {
        return mUnencryptedTrack2;
    }

    public String getUnencryptedTrack3() {
        return mUnencryptedTrack3;
    }

    /**
     * Nine fields are taken from other when non-null: account number, service code, SRED data and
     * KSN, PIN data and KSN, masked track 2, unencrypted track 3 and cardholder name. Format, raw
     * track 2 and unencrypted tracks 1 and 2 always keep this instance's values. A null in other
     * never clears a field, and a null other changes nothing.
     */
    public void mergeWithMagstripeInformation(MagstripeInformation other) {
        if (other == null) {
            return;
        }

        if (other.mMaskedAccountNumber != null) {
            mMaskedAccountNumber = other.mMaskedAccountNumber;
        }

        if (other.mServiceCode != null) {
            mServiceCode = other.mServiceCode;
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

        if (other.mUnencryptedTrack3 != null) {
            mUnencryptedTrack3 = other.mUnencryptedTrack3;
        }

        if (other.mCardholderName != null) {
            mCardholderName = other.mCardholderName;
        }
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public void setPinData(String pinData) {
        mPinData = pinData;
    }

    public void setPinKSN(String pinKSN) {
        mPinKSN = pinKSN;
    }

    public void setRawTrack2(byte[] rawTrack2) {
        mRawTrack2 = rawTrack2;
    }

    public void setServiceCode(MagstripeServiceCode serviceCode) {
        mServiceCode = serviceCode;
    }

    public void setSredData(String sredData) {
        mSredData = sredData;
    }

    public void setSredKSN(String sredKSN) {
        mSredKSN = sredKSN;
    }

    public void setUnencryptedTrack1(String unencryptedTrack1) {
        mUnencryptedTrack1 = unencryptedTrack1;
    }

    public void setUnencryptedTrack2(String unencryptedTrack2) {
        mUnencryptedTrack2 = unencryptedTrack2;
    }

    public void setUnencryptedTrack3(String unencryptedTrack3) {
        mUnencryptedTrack3 = unencryptedTrack3;
    }

    /**
     * Set by parseFormat for the track-2 constructor; the account-number constructor always uses
     * ISO.
     */
    public enum Format {
        ISO,
        ANSI
    }
}

/*
 * Mutable holder for three EncryptionDetailsState values, for SRED, PIN and a generic state. Each
 * value starts as UNKNOWN and can be set through the constructor or its setter.
 */
package io.mpos.shared.accessories;

public class EncryptionDetails {

    private EncryptionDetailsState mSredState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mPinState = EncryptionDetailsState.UNKNOWN;
    private EncryptionDetailsState mGenericState = EncryptionDetailsState.UNKNOWN;

    /**
     * Leaves all three states at UNKNOWN.
     */
    public EncryptionDetails() {
    }

    /**
     * The arguments are stored without a null check, so passing null replaces the UNKNOWN default
     * with null.
     */
    public EncryptionDetails(final EncryptionDetailsState sredState, final EncryptionDetailsState pinState, final EncryptionDetailsState genericState) {
        mSredState = sredState;
        mPinState = pinState;
        mGenericState = genericState;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setGenericState(final EncryptionDetailsState genericState) {
        mGenericState = genericState;
    }

    public void setPinState(final EncryptionDetailsState pinState) {
        mPinState = pinState;
    }

    public void setSredState(final EncryptionDetailsState sredState) {
        mSredState = sredState;
    }

    @Override
    public String toString() {
        return "EncryptionDetails{" +
                "mSredState=" + mSredState +
                ", mPinState=" + mPinState +
                ", mGenericState=" + mGenericState +
                '}';
    }
}

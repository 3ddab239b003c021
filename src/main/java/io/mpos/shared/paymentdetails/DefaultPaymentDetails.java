/*
 * Holds what is known about the card used in a payment: scheme, entry source, customer
 * verification, fallback flag and reason, and a free-form data map. ICC and magstripe wrapper
 * objects built around an instance supply the card-specific views used for the masked account
 * number and for merging. Details gathered at different stages are combined either by
 * applyOtherPaymentDetails, which overwrites, or by mergeWithPaymentDetails. The latter only fills
 * fields still UNKNOWN and then hands the rest to the wrapper matching the source.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.CardHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultPaymentDetails implements PaymentDetails {
    private boolean mFallback;
    private PaymentDetailsFallbackReason mFallbackReason;
    private PaymentDetailsCustomerVerificationDetailed mCustomerVerificationDetailed;
    private PaymentDetailsScheme mScheme;
    private PaymentDetailsSource mSource;
    /**
     * Wrapped with Collections.synchronizedMap, so individual get and put calls are serialized.
     */
    private Map<String, Object> mData;

    public DefaultPaymentDetails() {
        this.mScheme = PaymentDetailsScheme.UNKNOWN;
        this.mSource = PaymentDetailsSource.UNKNOWN;
        this.mCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        this.mFallbackReason = PaymentDetailsFallbackReason.UNKNOWN;
        this.mData = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Unlike the public constructor, leaves the fallback reason null instead of UNKNOWN.
     */
    DefaultPaymentDetails(PaymentDetailsScheme pScheme, PaymentDetailsSource pSource, PaymentDetailsCustomerVerificationDetailed pCustomerVerificationDetailed) {
        this.mScheme = pScheme;
        this.mSource = pSource;
        this.mCustomerVerificationDetailed = pCustomerVerificationDetailed;
        this.mData = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Overwrites source, scheme and verification with the other object's values even when those
     * are null or UNKNOWN. It then copies every data entry, replacing values under equal keys and
     * keeping keys only this object has. The fallback flag and reason are not copied.
     */
    public void applyOtherPaymentDetails(DefaultPaymentDetails pOtherDetails) {
        this.mSource = pOtherDetails.getSource();
        this.mScheme = pOtherDetails.getScheme();
        this.mCustomerVerificationDetailed = pOtherDetails.getCustomerVerificationDetailed();

        Map<String, Object> data = pOtherDetails.getData();
        if (data == null) {
            return;
        }

        for (String key : data.keySet()) {
            this.mData.put(key, data.get(key));
        }
    }

    @Override
    public PaymentDetailsCustomerVerification getCustomerVerification() {
        // Returns null when no detailed verification is set, for example after the package-private
        // constructor received null.
        if (this.mCustomerVerificationDetailed != null) {
            return this.mCustomerVerificationDetailed.getCustomerVerification();
        }

        return null;
    }

    public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed() {
        return this.mCustomerVerificationDetailed;
    }

    public Map<String, Object> getData() {
        return this.mData;
    }

    public PaymentDetailsFallbackReason getFallbackReason() {
        return this.mFallbackReason;
    }

    /**
     * ICC, NFC_ICC and NFC_MAGSTRIPE read the number through the ICC wrapper, and both magnetic
     * stripe sources through the magstripe wrapper. Any other source, or a wrapper without
     * information, yields null. A found value is passed through CardHelper before it is returned.
     */
    @Override
    public String getMaskedAccountNumber() {
        if (this.mSource == null) {
            return null;
        }

        String maskedAccountNumber;
        switch (this.mSource) {
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE: {
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(this);
                if (wrapper.getIccInformation() == null) {
                    return null;
                }
                maskedAccountNumber = wrapper.getIccInformation().getMaskedAccountNumber();
                break;
            }
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK: {
                PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(this);
                if (wrapper.getMagstripeInformation() == null) {
                    return null;
                }
                maskedAccountNumber = wrapper.getMagstripeInformation().getMaskedAccountNumber();
                break;
            }
            default:
                return null;
        }

        return CardHelper.maskedAccountNumberForReceiptFromAccountNumber(maskedAccountNumber);
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return this.mScheme;
    }

    @Override
    public PaymentDetailsSource getSource() {
        return this.mSource;
    }

    public boolean isFallback() {
        return this.mFallback;
    }

    /**
     * Throws ClassCastException for any PaymentDetails that is not a DefaultPaymentDetails.
     * Source, scheme and verification are each taken from the other object only if this one still
     * holds UNKNOWN and the other's value is non-null, so values already known are never
     * overwritten.
     */
    public void mergeWithPaymentDetails(PaymentDetails pOtherPaymentDetails) {
        DefaultPaymentDetails otherPaymentDetails = (DefaultPaymentDetails) pOtherPaymentDetails;

        if (otherPaymentDetails.getSource() != null && this.mSource == PaymentDetailsSource.UNKNOWN) {
            this.mSource = otherPaymentDetails.getSource();
        }
        if (otherPaymentDetails.getScheme() != null && this.mScheme == PaymentDetailsScheme.UNKNOWN) {
            this.mScheme = otherPaymentDetails.getScheme();
        }
        if (otherPaymentDetails.getCustomerVerificationDetailed() != null && this.mCustomerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            this.mCustomerVerificationDetailed = otherPaymentDetails.getCustomerVerificationDetailed();
        }

        // Checked after the source merge above. Example: this UNKNOWN and other ICC gives ICC here
        // and an ICC merge; if the source is still UNKNOWN, the magstripe wrapper is used.
        if (this.sourceHasICCData()) {
            new PaymentDetailsIccWrapper(this).mergeWithPaymentDetailsICCWrapper(new PaymentDetailsIccWrapper(otherPaymentDetails));
        } else {
            new PaymentDetailsMagstripeWrapper(this).mergeWithPaymentDetailsMagstripeWrapper(new PaymentDetailsMagstripeWrapper(otherPaymentDetails));
        }
    }

    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed pCustomerVerificationDetailed) {
        this.mCustomerVerificationDetailed = pCustomerVerificationDetailed;
    }

    public void setFallback(boolean pFallback) {
        this.mFallback = pFallback;
    }

    public void setFallbackReason(PaymentDetailsFallbackReason pFallbackReason) {
        this.mFallbackReason = pFallbackReason;
    }

    public void setScheme(PaymentDetailsScheme pScheme) {
        this.mScheme = pScheme;
    }

    public void setSource(PaymentDetailsSource pSource) {
        this.mSource = pSource;
    }

    /**
     * Counts NFC_MAGSTRIPE as ICC data, matching the grouping in getMaskedAccountNumber; a null
     * source gives false.
     */
    public boolean sourceHasICCData() {
        return PaymentDetailsSource.ICC.equals(this.mSource) || PaymentDetailsSource.NFC_ICC.equals(this.mSource) || PaymentDetailsSource.NFC_MAGSTRIPE.equals(this.mSource);
    }

    /**
     * Prints the scheme under the label type and leaves out the fallback fields.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DefaultPaymentDetails{");
        sb.append("type=").append(mScheme);
        sb.append(", mSource=").append(mSource);
        sb.append(", mCustomerVerificationDetailed=").append(mCustomerVerificationDetailed);
        sb.append(", mData=").append(mData);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Gives access to per-scheme configuration loaded lazily from the JSON asset generic/schemes.json.
 * Two static maps hold the shared state: one turns a PaymentDetailsScheme into a string key, and
 * one maps that key to its loaded PaymentDetailsSchemeData. Every static entry point and the
 * constructor call init first, which loads the asset and builds the lookup table when they are
 * still empty. An instance binds to one scheme's key, and its getters read that key's entry,
 * returning null, false or an empty array when the scheme has no key.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.AssetsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDetailsSchemesContainer {

    /**
     * Null until initKeyLookupTable runs; its 14 entries define which schemes count as valid, and
     * UNKNOWN is not among them.
     */
    static Map<PaymentDetailsScheme, String> mKeyLookupTable;
    /**
     * Starts as an empty map in the static block so that the size check in init can run before
     * anything is loaded; init then replaces it with the map built from the asset.
     */
    static Map<String, PaymentDetailsSchemeData> mData;
    final static String assetFile = "generic/schemes.json";
    /**
     * Stays null when the scheme passed to the constructor has no entry in the lookup table, for
     * example UNKNOWN, and each instance getter checks it first.
     */
    String mKey;

    /**
     * A field-per-property holder filled from the scheme's entry in the JSON asset.
     */
    public static class PaymentDetailsSchemeDataGateway {
        public String brand;
        public String method;
    }

    public static class PaymentDetailsSchemeDataBins {
        public int[][] included;
        public int[][] excluded;
    }

    public static class PaymentDetailsSchemeData {
        public String[] aids;
        public PaymentDetailsSchemeDataGateway gateway;
        public String name;
        public boolean magstripeSupported;
        public boolean magstripeForcePin;
        public boolean magstripeAllowPinBypass;
        public boolean magstripeLimitServiceCodeChecks;
        public int[] magstripeCoBrandedBins;
        public PaymentDetailsSchemeDataBins bins;
    }

    static {
        mData = new HashMap<String, PaymentDetailsSchemeData>();
    }

    /**
     * For a scheme without a lookup entry mKey stays null, so the instance still builds but every
     * getter returns its empty value.
     */
    public PaymentDetailsSchemesContainer(PaymentDetailsScheme scheme) {
        init();
        if (mKeyLookupTable.containsKey(scheme)) {
            this.mKey = mKeyLookupTable.get(scheme);
        }
    }

    /**
     * Returns a new list of the 14 mapped schemes, in HashMap iteration order rather than the
     * order they were added; changes to the list do not touch the table.
     */
    public static List<PaymentDetailsScheme> getAllValidSchemes() {
        init();
        return new ArrayList<PaymentDetailsScheme>(mKeyLookupTable.keySet());
    }

    static void init() {

        // The load runs only while mData is empty, so an asset that yields an empty map is loaded
        // again on each later call.
        if (mData.size() == 0) {
            mData = AssetsHandler.getInstance().mapJSONAsset(assetFile, PaymentDetailsSchemeData.class);
        }

        if (mKeyLookupTable == null) {
            initKeyLookupTable();
        }

    }

    static void initKeyLookupTable() {
        mKeyLookupTable = new HashMap<PaymentDetailsScheme, String>();
        mKeyLookupTable.put(PaymentDetailsScheme.AMERICAN_EXPRESS, "AMERICAN_EXPRESS");
        mKeyLookupTable.put(PaymentDetailsScheme.DINERS, "DINERS");
        mKeyLookupTable.put(PaymentDetailsScheme.DISCOVER, "DISCOVER");
        mKeyLookupTable.put(PaymentDetailsScheme.JCB, "JCB");
        mKeyLookupTable.put(PaymentDetailsScheme.MAESTRO, "MAESTRO");
        mKeyLookupTable.put(PaymentDetailsScheme.MASTERCARD, "MASTERCARD");
        mKeyLookupTable.put(PaymentDetailsScheme.UNION_PAY, "UNION_PAY");
        mKeyLookupTable.put(PaymentDetailsScheme.VISA, "VISA");
        mKeyLookupTable.put(PaymentDetailsScheme.VISA_ELECTRON, "VISA_ELECTRON");
        mKeyLookupTable.put(PaymentDetailsScheme.VISA_INTERLINK, "VISA_INTERLINK");
        mKeyLookupTable.put(PaymentDetailsScheme.VISA_COMMON_DEBIT, "VISA_COMMON_DEBIT");
        mKeyLookupTable.put(PaymentDetailsScheme.MASTERCARD_COMMON_DEBIT, "MASTERCARD_COMMON_DEBIT");
        mKeyLookupTable.put(PaymentDetailsScheme.DISCOVER_COMMON_DEBIT, "DISCOVER_COMMON_DEBIT");
        mKeyLookupTable.put(PaymentDetailsScheme.GH_LINK, "GH_LINK");
    }

    /**
     * Scans the table for an exact, case-sensitive match: "VISA" gives VISA, while "visa", an
     * unmapped key or null gives null.
     */
    public static PaymentDetailsScheme schemeForKey(String key) {
        init();

        for (Map.Entry<PaymentDetailsScheme, String> entry : mKeyLookupTable.entrySet()) {
            if (entry.getValue().equals(key)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Returns null at either step: when the scheme has no key, or when the loaded data has no
     * entry for that key.
     */
    public static String schemeNameForScheme(PaymentDetailsScheme scheme) {

        init();

        if (!mKeyLookupTable.containsKey(scheme)) {
            return null;
        } else {

            String key = mKeyLookupTable.get(scheme);

            if (!mData.containsKey(key)) {
                return null;
            } else {
                return mData.get(key).name;
            }
        }
    }

    /**
     * Once mKey is set, this and the following getters expect mData to hold an entry for it.
     */
    public String[] getAids() {
        if (mKey == null) {
            return null;
        }
        return mData.get(mKey).aids;
    }

    public int[][] getBINNumberExcludes() {

        if (mKey == null) {
            return null;
        }

        // Null comes back both when no key is bound and when the entry has no bins section.
        if (mData.get(mKey).bins != null) {
            return mData.get(mKey).bins.excluded;
        } else {
            return null;
        }
    }

    public int[][] getBINNumberRanges() {

        if (mKey == null) {
            return null;
        }

        if (mData.get(mKey).bins != null) {
            return mData.get(mKey).bins.included;
        } else {
            return null;
        }

    }

    public String getBrand() {
        if (mKey == null) {
            return null;
        }
        // Brand and method are both read through the gateway section, so the entry must carry one.
        return mData.get(mKey).gateway.brand;
    }

    public String getKey() {
        return mKey;
    }

    public int[] getMagstripeCoBrandedBins() {
        if (mKey == null) {
            // Without a key this returns an empty array rather than null, unlike the other array
            // getters; with a key it returns whatever the loaded entry holds.
            return new int[0];
        }
        return mData.get(mKey).magstripeCoBrandedBins;
    }

    public String getMethod() {
        if (mKey == null) {
            return null;
        }
        return mData.get(mKey).gateway.method;
    }

    public String getSchemeName() {
        if (mKey == null) {
            return null;
        }
        return mData.get(mKey).name;
    }

    /**
     * This and the other boolean getters report false when no key is bound, matching an entry
     * whose flag is not set.
     */
    public boolean isMagstripeAllowPinBypass() {
        if (mKey == null) {
            return false;
        }
        return mData.get(mKey).magstripeAllowPinBypass;
    }

    public boolean isMagstripeForcePin() {
        if (mKey == null) {
            return false;
        }
        return mData.get(mKey).magstripeForcePin;
    }

    public boolean isMagstripeLimitServiceCodeChecks() {
        if (mKey == null) {
            return false;
        }
        return mData.get(mKey).magstripeLimitServiceCodeChecks;
    }

    public boolean isMagstripeSupported() {
        if (mKey == null) {
            return false;
        }
        return mData.get(mKey).magstripeSupported;
    }

}

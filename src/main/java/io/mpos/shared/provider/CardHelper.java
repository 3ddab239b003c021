/*
 * Parses and masks payment card data and maps cards to payment schemes. Track 2 strings and bare
 * account numbers are split by two regular expressions, and the same capture groups feed parsing,
 * masking and the scheme checks. Scheme checks build a PaymentDetailsSchemesContainer for each
 * scheme. They then compare the account number's first six digits, as an int, against that
 * scheme's BIN ranges, excludes or co-branded BINs, or compare a hex form of the AID against the
 * scheme's AID prefixes. Every search returns its first hit, so the order of getAllValidSchemes
 * decides which scheme wins.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHelper {

    private static final String TAG = "CardHelper";

    private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";
    /**
     * Group 1 spans the account number through the discretionary data. Group 2 is the first six
     * digits, 3 the lazy middle and 4 the last four digits before the '=' or 'D' separator. Group
     * 5 is the four-digit expiry or '=', 6 the three-digit service code or '=', and 7 the
     * discretionary data. A leading ';', a trailing 'F' and a '?' with at most one following
     * character are accepted but left out of these groups.
     */
    private static final Pattern TRACK2_REGEX = Pattern.compile("^;?(([0-9]{6})(.*?)([0-9]{4})[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");
    /**
     * A match needs at least ten characters: six leading digits, any middle and four trailing
     * digits. Input it rejects makes callers fall back to BIN 0 or to returning the input
     * unchanged.
     */
    private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})$");

    /**
     * Expects the four-character YYMM form and returns the last two characters without checking
     * they are digits; null or any other length gives null.
     */
    public static String expiryMonthFromExpiryDate(String expiryDate) {
        if (expiryDate == null || expiryDate.length() != 4) {
            return null;
        }
        
        String expiryMonth = expiryDate.substring(2); //yymm
        Log.d(TAG, "found expiry year :" + expiryMonth + " from expiryDate" + expiryDate);
        return expiryMonth;
    }

    /**
     * Same YYMM rule as above, returning the first two characters.
     */
    public static String expiryYearFromExpiryDate(String expiryDate) {
        if (expiryDate == null || expiryDate.length() != 4) {
            return null;
        }
        
        String expiryYear = expiryDate.substring(0, 2);  //yymm
        Log.d(TAG, "found expiry year :" + expiryYear + " from expiryDate" + expiryDate);
        return expiryYear;
    }
    
    /**
     * For example "4111111111111111" gives 411111. Null, fewer than six characters, or anything
     * the account regex rejects gives 0, which callers still run through the range checks as BIN
     * 0.
     */
    private static int firstSixDigitsFromAccountNumber(String accountNumber) {
        if (accountNumber == null || accountNumber.length() < 6) {
            return 0;
        }

        int bin = 0;
        Matcher accountRegexpMatcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (accountRegexpMatcher.matches()) {
            String binString = accountRegexpMatcher.group(1);
            if (binString.length() == 6) {
                bin = Integer.parseInt(binString);
            }
        }
        
        return bin;
    }

    /**
     * Each row is an inclusive {lower, upper} pair and the first row containing the BIN returns
     * true; an empty array gives false.
     */
    private static boolean isNumberInRange(int[][] binRanges, int bin) {
        for (int j = 0; j < binRanges.length; j++) {
            int lowerBound = binRanges[j][0];
            int upperBound = binRanges[j][1];
                        
            if (lowerBound <= bin && bin <= upperBound) {
                return true;
            } 
        }
        
        return false;
    }
    
    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String number) {
        Log.t(TAG, "checking if number co-brandedly matches scheme=" + scheme);
        int bin = firstSixDigitsFromAccountNumber(number);

        PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);

        for (int schemeBin : schemesContainer.getMagstripeCoBrandedBins()) {
            // shorten the account bin to the length of the scheme bin
            int comparedBin = bin;
            // Scheme BINs below 10000 are compared with the first four account digits, those below
            // 100000 with the first five, and larger ones with all six. For example, BIN 411111
            // against scheme BIN 4111 becomes 411111 / 100 = 4111 and matches.
            if (schemeBin < 10000) {
                comparedBin = bin / 100;
            } else {
                if (schemeBin < 100000) {
                    comparedBin = bin / 10;
                }
            }
            if (comparedBin == schemeBin) {
                return true;
            }
        }
        return false;
    }

    /**
     * parseAccountNumberFromTrack2 returns an empty string for null or unparseable track 2, so the
     * check then runs on BIN 0.
     */
    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.t(TAG, "checking if scheme=" + scheme + " is co-brand compatible with track2");
        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String number) {
        Log.t(TAG, "checking if number matches scheme=" + scheme);
        int bin = firstSixDigitsFromAccountNumber(number);

        boolean success = false;
        PaymentDetailsScheme successfulMatch = scheme;
        PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[][] binRanges = schemesContainer.getBINNumberRanges();
        int[][] excludeBinRanges = schemesContainer.getBINNumberExcludes();
        // A scheme with no BIN ranges never matches, whatever its excludes say. Excludes can only
        // turn an in-range BIN back into a mismatch.
        if (binRanges != null) {
            success = isNumberInRange(binRanges, bin);
        }
        if (excludeBinRanges != null) {
            success = success && !isNumberInRange(excludeBinRanges, bin);
        }
        if (!success) {
            successfulMatch = null;
        }
        Log.t(TAG, "compatible scheme=" + successfulMatch);
        return successfulMatch != null;
    }

    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.t(TAG, "checking if scheme=" + scheme + " is compatible with track2");
        return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * Keeps the first six and last four digits and replaces each middle character with X, e.g.
     * "4111111111111111" becomes "411111XXXXXX1111". Input the regex rejects, such as fewer than
     * ten characters, comes back unmasked.
     */
    public static String maskAccountNumber(String accountNumber) {
        Log.t(TAG, "generating masked number");
        if (accountNumber == null) {
            return null;
        }
        
        String number = null;
        Matcher accountNumberMatcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (accountNumberMatcher.matches()) {            
            String maskedAccountNumber = Helper.fillStringWithCharacter(accountNumberMatcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR);
            number = accountNumberMatcher.group(1) + maskedAccountNumber + accountNumberMatcher.group(3);
            Log.d(TAG, "got converted to: " + number);
        } else {
            number = accountNumber;
        }
        
        return number;
    }

    /**
     * The result is rebuilt from the groups. The start sentinel, 'F' pad and end sentinel are
     * dropped, and the separator is always written as 'D'. The account number is masked by
     * maskAccountNumber and every discretionary character becomes X, while expiry and service code
     * stay readable. Track 2 that does not match is returned unchanged.
     */
    public static String maskTrack2Data(String track2) {
        Log.d(TAG, "generating masked track2");
        if (track2 == null) {
            return null;
        }

        Matcher track2Matcher = TRACK2_REGEX.matcher(track2);
        if (track2Matcher.matches()) {
            String accountNumber = track2Matcher.group(2) + track2Matcher.group(3) + track2Matcher.group(4);
            String expiryDate = track2Matcher.group(5);
            String serviceCode = track2Matcher.group(6);
            String maskedDiscretionaryData = Helper.fillStringWithCharacter(track2Matcher.group(7).length(), ACCOUNT_NUMBER_MASKED_CHAR);
            track2 = maskAccountNumber(accountNumber) + "D" + expiryDate + serviceCode + maskedDiscretionaryData;
            Log.d(TAG, "got converted to: " + track2);
        }

        return track2;
    }

    /**
     * Masks everything except the last four digits, e.g. "4111111111111111" becomes
     * "XXXXXXXXXXXX1111". Input the regex rejects is returned as is.
     */
    public static String maskedAccountNumberForReceiptFromAccountNumber(String accountNumber) {
        Log.d(TAG, "generating masked number for receipt");
        if (accountNumber == null) {
            return null;
        }
        
        String number = null;
        Matcher accountNumberMatcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (accountNumberMatcher.matches()) {
            String maskedBinRange = Helper.fillStringWithCharacter(accountNumberMatcher.group(1).length(), ACCOUNT_NUMBER_MASKED_CHAR);
            String maskedAccountNumber = Helper.fillStringWithCharacter(accountNumberMatcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR);
            number = maskedBinRange + maskedAccountNumber + accountNumberMatcher.group(3);
            Log.d(TAG, "got converted to: " + number);
        } else {
            number = accountNumber;
        }
        
        return number;
    }

    /**
     * Returns the enum name of the scheme picked by schemeForAid, which is UNKNOWN when no scheme
     * AID prefixes the given AID.
     */
    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        PaymentDetailsScheme cardType = schemeForAid(aid, accountNumber, track2);
        return cardType.name();
    }
    
    /**
     * Joins groups 2 to 4. Null or non-matching input gives an empty string rather than null,
     * unlike the expiry and service code parsers.
     */
    public static String parseAccountNumberFromTrack2(String track2) {
        if (track2 == null) {
            return "";
        }

        String name = "";
        Matcher track2Matcher = TRACK2_REGEX.matcher(track2);
        if (track2Matcher.matches()) {
            name = track2Matcher.group(2) + track2Matcher.group(3) + track2Matcher.group(4);

            Log.t(TAG, "found number in track2");
        }

        return name;
    }

    /**
     * Group 5 is the single character '=' when the expiry field is empty; null or non-matching
     * input gives null.
     */
    public static String parseExpiryDateFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }

        String date = null;
        Matcher track2Matcher = TRACK2_REGEX.matcher(track2);
        if (track2Matcher.matches()) {
            date = track2Matcher.group(5);

            Log.t(TAG, "found emv date=" + date);
        }

        return date;
    }

    public static String parseServiceCodeFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }

        String serviceCode = null;
        Matcher track2Matcher = TRACK2_REGEX.matcher(track2);
        if (track2Matcher.matches()) {
            serviceCode = track2Matcher.group(6);

            Log.t(TAG, "found service code=" + serviceCode);
        }

        return serviceCode;
    }

    /**
     * Both passes walk the schemes in getAllValidSchemes order and return the first hit, and
     * UNKNOWN comes back only when neither pass finds one. Without fromTrack2, co-branded BINs are
     * not consulted at all.
     */
    public static PaymentDetailsScheme schemeForAccountNumber(String number, boolean fromTrack2) {
        List<PaymentDetailsScheme> allPaymentDetailsSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();

        // a co-brand match takes precedence over the account number ranges
        if (fromTrack2) {
            for (PaymentDetailsScheme scheme : allPaymentDetailsSchemes) {
                if (isSchemeCoBrandCompatibleWithAccountNumber(scheme, number)) {
                    return scheme;
                }
            }
        }

        for (PaymentDetailsScheme paymentDetailsScheme : allPaymentDetailsSchemes) {
            if (isSchemeCompatibleWithAccountNumber(paymentDetailsScheme, number)) {
                return paymentDetailsScheme;
            }
        }

        return PaymentDetailsScheme.UNKNOWN;
    }

    /**
     * With several candidates, each is tried in list order. The account number is checked first,
     * and track 2 is checked when the account number is null or does not fit. If none fits, the
     * first candidate is returned, so a non-empty AID match never yields UNKNOWN.
     */
    public static PaymentDetailsScheme schemeForAid(byte[] aid, String accountNumber, String track2) {
        List<PaymentDetailsScheme> schemesForAid = schemesForAid(aid);

        if (schemesForAid.isEmpty()) {
            return PaymentDetailsScheme.UNKNOWN;
        }

        if (schemesForAid.size() == 1) {
            return schemesForAid.get(0);
        }

        for (PaymentDetailsScheme paymentDetailsScheme : schemesForAid) {
            if (accountNumber != null && isSchemeCompatibleWithAccountNumber(paymentDetailsScheme, accountNumber)) {
                return paymentDetailsScheme;
            } else if (track2 != null && isSchemeCompatibleWithTrack2(paymentDetailsScheme, track2)) {
                return paymentDetailsScheme;
            }
        }

        // pick the first one
        return schemesForAid.get(0);
    }
    
    /**
     * The AID bytes become a hex string via ByteHelper.toHexShortString, and a scheme matches when
     * one of its AIDs is a prefix of that string. A scheme is added once for every one of its AIDs
     * that matches, so it can appear more than once, in getAllValidSchemes order.
     */
    public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
        String aidString = ByteHelper.toHexShortString(aid);

        List<PaymentDetailsScheme> compatibleSchemes = new ArrayList<PaymentDetailsScheme>();

        for (PaymentDetailsScheme detailsScheme : PaymentDetailsSchemesContainer.getAllValidSchemes()) {
            PaymentDetailsSchemesContainer schemeContainer = new PaymentDetailsSchemesContainer(detailsScheme);

            String[] aids = schemeContainer.getAids();

            for (String schemeAid : aids) {
                if (aidString.startsWith(schemeAid)) {
                    compatibleSchemes.add(detailsScheme);
                }
            }

        }

        return compatibleSchemes;
    }

}

/*
 * Converts between backend DTOs and the SDK's transaction, payment, receipt, refund, whitelist and
 * processing-option objects, in both directions. Incoming JSON-shaped DTOs enter mainly through
 * createTransactionFromBackendTransactionDTO and its list and embedded variants, which fan out to
 * smaller create…FromDTO helpers. Outgoing request payloads are built from transactions,
 * parameters, accessories and key wrappers. Most enum conversions go through static lookup tables
 * that are shared by all instances and filled once by the first constructor call. Any method that
 * reads a table therefore needs at least one instance to have been constructed first.
 */
package io.mpos.shared.processors.payworks.services.response;

import io.mpos.a.j.a.a_2;
import io.mpos.a.j.a.c;
import io.mpos.a.j.a.e;
import io.mpos.a.k.b;
import io.mpos.a.l.a.f;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCaptureTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCardDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendClearingDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCustomerVerificationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCustomerVerificationSignatureDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionEncryptedDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionIccDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionReaderDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsIccDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendPreviousTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptDetailsEntityDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptLineItemDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendShopperDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionReceiptDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseEmbeddedDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseEmbeddedListsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderRequiredEntitiesFileDTO;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultReceiptDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultShopperDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.TransactionExecuteRoute;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.RefundTransactionCode;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every converter that reads a lookup table depends on this class having been constructed at least
 * once, because the constructor is what fills the static tables. Many public methods synchronize
 * on the instance, so calls made through one shared helper run one at a time, while separate
 * instances do not block each other.
 */
public class DTOConversionHelper {

    /**
     * Log tag used for the warnings about unknown currencies, schemes, behaviors and CVM strings,
     * and for the debug line in createMposError.
     */
    public static final String TAG = "ConversionHelper";

    /**
     * Static enum-to-string tables are shared by every instance and stay null until the first
     * constructor runs. The init methods below are the only places in this class that assign them,
     * and each init method replaces its table with a freshly built one.
     */
    static b<TransactionStatusDetailsCodes, String> transactionStatusDetailsCodesLookupTable;
    static b<TransactionType, String> transactionTypeLookupTable;
    static b<TransactionStatus, String> transactionStatusLookupTable;
    static b<RefundDetailsStatus, String> refundDetailsStatusStringLookupTable;
    static b<RefundDetailsProcess, String> refundDetailsProcessLookupTable;
    /**
     * Holds the coarse verification strings. customerVerificationDetailedLookupTable holds the
     * finer ones, and createCustomerVerificationDetailedFromDTOString falls back from the detailed
     * table to this one.
     */
    static b<PaymentDetailsCustomerVerification, String> paymentDetailsCustomerVerificationLookupTable;
    static b<PaymentDetailsSource, String> paymentDetailsSourceLookupTable;
    static b<AccessoryType, String> accessoryTypeLookupTable;
    static b<ReceiptLineItemKey, String> receiptLineItemKeyLookupTable;
    static b<RefundTransactionCode, String> refundTransactionCodeLookupTable;
    /**
     * Holds the only two route strings, EXTERNAL and INTERNAL.
     * createTransactionFromBackendTransactionDTO uses INTERNAL when the backend sends no route.
     */
    static b<TransactionExecuteRoute, String> executeRouteLookupTable;
    static b<PaymentDetailsCustomerVerificationDetailed, String> customerVerificationDetailedLookupTable;
    static b<PaymentDetailsFallbackReason, String> paymentDetailsFallbackReasonLookupTable;

    /**
     * Locks on the class object rather than the instance, so two instances constructed at the same
     * moment cannot both run the init block. Later constructions find the first table set and skip
     * the work.
     */
    public DTOConversionHelper() {
        synchronized (DTOConversionHelper.class) {
            // The status-details table is the first one filled, and all thirteen tables are filled
            // inside the same locked block. A non-null value here is therefore used as the flag
            // that the whole set is present.
            if (transactionStatusDetailsCodesLookupTable == null) {
                // the shared lookup tables are filled on first construction

                initTransactionStatusDetailsCodesLookupTable();

                initTransactionTypeLookupTable();

                initTransactionStatusLookupTable();

                initRefundDetailsStatusLookupTable();

                initRefundProcessLookupTable();

                initPaymentDetailsCostumerVerificationLookupTable();

                initPaymentDetailsSourceLookupTable();

                initAccessoryTypeLookupTable();

                initReceiptLineItemKeyLookupTable();

                initRefundTransactionCodeLookupTable();

                initExecuteRouteLookupTable();

                initCustomerVerificationDetailedLookupTable();

                initPaymentDetailsFallbackReasonLookupTable();
            }
        }
    }

    /**
     * Copies cardholder name, expiry, fingerprint and masked number as they are.
     * createTransactionFromBackendTransactionDTO calls this only when the DTO's card details are
     * non-null.
     */
    private CardDetails createCardDetailsFromDTO(BackendCardDetailsDTO backendCardDetailsDTO) {
        DefaultCardDetails cardDetails = new DefaultCardDetails();
        cardDetails.setCardHolderName(backendCardDetailsDTO.getCardholderName());
        cardDetails.setExpiryMonth(backendCardDetailsDTO.getExpiryMonth());
        cardDetails.setExpiryYear(backendCardDetailsDTO.getExpiryYear());
        cardDetails.setFingerprint(backendCardDetailsDTO.getFingerprint());
        cardDetails.setMaskedCardNumber(backendCardDetailsDTO.getMaskedCardNumber());
        // When the scheme string is absent, the scheme setter is not called, so the card keeps
        // whatever scheme DefaultCardDetails starts with, and no "couldn't create
        // PaymentDetailsScheme" warning is logged.
        if (backendCardDetailsDTO.getScheme() != null) {
            cardDetails.setScheme(createPaymentDetailsSchemeFromString(backendCardDetailsDTO.getScheme()));
        }
        return cardDetails;
    }

    /**
     * Passes each of the eight clearing fields of the DTO, from authorization code to terminal id,
     * to its own method on a new a_2 instance, and returns that instance as ClearingDetails. It is
     * called only when the transaction DTO carries clearing details.
     */
    private ClearingDetails createClearingDetailsFromDTO(BackendClearingDetailsDTO backendClearingDetailsDTO) {
        a_2 clearingDetails = new a_2();
        clearingDetails.d(backendClearingDetailsDTO.getAuthorizationCode());
        clearingDetails.a(backendClearingDetailsDTO.getCompleted());
        clearingDetails.a(backendClearingDetailsDTO.getInstitute());
        clearingDetails.e(backendClearingDetailsDTO.getMerchantId());
        clearingDetails.b(backendClearingDetailsDTO.getTransactionIdentifier());
        clearingDetails.c(backendClearingDetailsDTO.getOriginalTransactionIdentifier());
        clearingDetails.g(backendClearingDetailsDTO.getStatusText());
        clearingDetails.f(backendClearingDetailsDTO.getTerminalId());

        return clearingDetails;
    }

    /**
     * A missing label or value becomes an empty string, so receipt items never hold null text. For
     * example, a line item with label "Date" and value null yields an item with label "Date" and
     * value "".
     */
    private ReceiptLineItem createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey itemKey, BackendReceiptLineItemDTO lineItemDTO) {
        String label = lineItemDTO.getLabel() == null ? "" : lineItemDTO.getLabel();
        String value = lineItemDTO.getValue() == null ? "" : lineItemDTO.getValue();
        return new c(itemKey, label, value);
    }

    /**
     * Null input returns null rather than an empty set, and the refund-details setter receives
     * that null. A string whose table lookup yields null is skipped. Because the result is an
     * EnumSet, repeats collapse, so ["SAME_CARD", "SAME_CARD"] becomes the one-element set
     * {SAME_CARD}.
     */
    private EnumSet<RefundDetailsProcess> createRefundDetailsProcesses(List<String> strings) {
        if (strings == null) {
            return null;
        }
        EnumSet<RefundDetailsProcess> refundDetailsProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
        for (String string : strings) {
            if (refundDetailsProcessLookupTable.b(string) != null) {
                refundDetailsProcesses.add(refundDetailsProcessLookupTable.b(string));
            }
        }
        return refundDetailsProcesses;
    }

    /**
     * Resolves the typeDetails code of a refund transaction through the table filled in
     * initRefundTransactionCodeLookupTable, which registers UNKNOWN, PARTIAL_CAPTURE,
     * REFUND_AFTER_CLEARING and REFUND_BEFORE_CLEARING.
     */
    private RefundTransactionCode createRefundTransactionCodeFromString(String s) {
        return refundTransactionCodeLookupTable.b(s);
    }

    /**
     * Returns null for a null DTO so that createRefundTransactionList can drop null list entries.
     * Type and status are resolved through the shared type and status tables, which are also used
     * for top-level transactions.
     */
    private DefaultRefundTransaction createRefundTransactionFromDTO(BackendRefundTransactionDTO refundTransactionDTO) {
        if (refundTransactionDTO == null) return null;
        DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
        refundTransaction.setType(createTransactionTypeFromString(refundTransactionDTO.getType()));
        refundTransaction.setIdentifier(refundTransactionDTO.getIdentifier());
        refundTransaction.setAmount(refundTransactionDTO.getAmount());
        refundTransaction.setCurrency(refundTransactionDTO.getCurrency());
        refundTransaction.setStatus(transactionStatusLookupTable.b(refundTransactionDTO.getStatus()));
        // The created date is dereferenced directly, so each refund DTO that reaches this line
        // must carry a non-null created date.
        refundTransaction.setCreatedTimestamp(refundTransactionDTO.getCreated().getTime());
        // The refund code is set only when both the typeDetails object and its code are present;
        // otherwise the code setter is not called.
        if (refundTransactionDTO.getTypeDetails() != null && refundTransactionDTO.getTypeDetails().getCode() != null) {
            refundTransaction.setCode(createRefundTransactionCodeFromString(refundTransactionDTO.getTypeDetails().getCode()));
        }
        BackendStatusDetailsDTO backendStatusDetails = refundTransactionDTO.getStatusDetails();
        // Status details are built only when a description exists, the same condition
        // createTransactionFromBackendTransactionDTO applies to the parent transaction.
        if (backendStatusDetails != null && backendStatusDetails.getDescription() != null) {
            refundTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(backendStatusDetails));
        }
        return refundTransaction;
    }

    /**
     * A null list yields a new empty list, never null. The DTO list passed in is sorted in place,
     * so the caller's list is reordered as a side effect.
     */
    private List<RefundTransaction> createRefundTransactionList(List<BackendRefundTransactionDTO> refundTransactionDTOs) {
        if (refundTransactionDTOs == null) {
            return new ArrayList<RefundTransaction>();
        }
        // make sure to sort before returning the refund transactions
        refundTransactionDTOs = sortRefundTransactionsDTOListByCreatedDate(refundTransactionDTOs);

        List<RefundTransaction> refundTransactions = new ArrayList<RefundTransaction>();
        for (BackendRefundTransactionDTO refundTransactionDTO : refundTransactionDTOs) {
            DefaultRefundTransaction refundTransaction = createRefundTransactionFromDTO(refundTransactionDTO);
            // The check drops null entries of the input list, because
            // createRefundTransactionFromDTO returns null only for a null DTO.
            if (refundTransaction != null) {
                refundTransactions.add(refundTransaction);
            }
        }
        return refundTransactions;
    }

    /**
     * Returns an empty set, not null, when the backend sends no list. Only the three exact strings
     * SRED, PIN and GENERIC are recognized; any other string is ignored. Repeated strings collapse
     * in the EnumSet.
     */
    private EnumSet<WhitelistAccessory.RequiredEncryption> createRequiredEncryptionsFromStrings(List<String> encryptionStrings) {
        EnumSet<WhitelistAccessory.RequiredEncryption> result = EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class);

        if (encryptionStrings == null) {
            return result;
        }

        for (String encryptionString : encryptionStrings) {
            WhitelistAccessory.RequiredEncryption requiredEncryption = null;
            // Matching uses equals, so it is case-sensitive: "sred" is ignored, unlike the
            // case-insensitive status parsers further down.
            if (encryptionString.equals("SRED")) {
                requiredEncryption = WhitelistAccessory.RequiredEncryption.SRED;
            } else if (encryptionString.equals("PIN")) {
                requiredEncryption = WhitelistAccessory.RequiredEncryption.PIN;
            } else if (encryptionString.equals("GENERIC")) {
                requiredEncryption = WhitelistAccessory.RequiredEncryption.GENERIC;
            }
            if (requiredEncryption != null) {
                result.add(requiredEncryption);
            }
        }

        return result;
    }

    /**
     * Copies only the email and the identifier. It is called only when the transaction DTO has
     * shopper details.
     */
    private ShopperDetails createShopperDetailsFromDTO(BackendShopperDetailsDTO backendShopperDetails) {
        DefaultShopperDetails shopperDetails = new DefaultShopperDetails();
        shopperDetails.setEmail(backendShopperDetails.getEmail());
        shopperDetails.setIdentifier(backendShopperDetails.getIdentifier());
        return shopperDetails;
    }

    /**
     * Mirror of createTransactionDetailsFromDTO: it copies the same three fields (application fee,
     * included tip amount, metadata) in the outgoing direction, for the registration payload.
     */
    private BackendTransactionDetailsDTO createTransactionDetailsDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        BackendTransactionDetailsDTO transactionDetails = new BackendTransactionDetailsDTO();
        transactionDetails.setApplicationFee(transactionParameters.getApplicationFee());
        transactionDetails.setIncludedTipAmount(transactionParameters.getIncludedTipAmount());
        transactionDetails.setMetadata(transactionParameters.getMetadata());
        return transactionDetails;
    }

    /**
     * Registers nine detailed verification methods with strings equal to their constant names.
     * createCustomerVerificationDetailedFromDTOString consults this table before the simple one.
     */
    private void initCustomerVerificationDetailedLookupTable() {
        customerVerificationDetailedLookupTable = new b<>();
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.UNKNOWN, "UNKNOWN");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.NONE, "NONE");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.SIGNATURE, "SIGNATURE");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE, "PIN_ONLINE");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED, "PIN_OFFLINE_ENCIPHERED");

        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE, "PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE");

        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT, "PIN_OFFLINE_PLAINTEXT");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE, "PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE");
        customerVerificationDetailedLookupTable.a(PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE, "CUSTOMER_DEVICE");
    }

    /**
     * Only two routes are registered. A route string from the backend that matches neither is
     * looked up as it stands, and only a missing route is replaced by INTERNAL.
     */
    private void initExecuteRouteLookupTable() {
        executeRouteLookupTable = new b<>();
        executeRouteLookupTable.a(TransactionExecuteRoute.EXTERNAL, "EXTERNAL");
        executeRouteLookupTable.a(TransactionExecuteRoute.INTERNAL, "INTERNAL");
    }

    /**
     * Dispatches on how the card was read: the magstripe sources fill data from
     * MagstripeInformation, and the chip and contactless sources fill it from IccInformation.
     */
    private synchronized void populateCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO executeTransactionCardPresent, DefaultTransaction transaction) {
        PaymentDetailsSource paymentDetailsSource = transaction.getPaymentDetails().getSource();
        // Switching on an enum throws on null, so the transaction's payment details must carry a
        // source before this runs.
        switch (paymentDetailsSource) {
            case MAGNETIC_STRIPE:
                // fall-through to...
            case MAGNETIC_STRIPE_FALLBACK: {
                populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(executeTransactionCardPresent, transaction);
                break;
            }
            // NFC_MAGSTRIPE falls into the ICC branch as well, so contactless magstripe reads are
            // sent with ICC data, not with magstripe data.
            case ICC: // fall-through to...
            case NFC_ICC: // fall-through to...
            case NFC_MAGSTRIPE: {
                populateIccCardDataIntoExecuteTransactionCardPresentDTO(executeTransactionCardPresent, transaction);
                break;
            }
            // MANUAL, UNKNOWN and any other source leave SRED, PIN, masked PAN and track fields
            // unset on the card-present DTO.
            default:
                break;
        }
    }

    /**
     * Requires the payment details to be a DefaultPaymentDetails, because of the cast, and to hold
     * IccInformation, which is dereferenced without a check.
     */
    private synchronized void populateIccCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO executeTransactionCardPresent, DefaultTransaction transaction) {
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Adds the serialized ARQC and AAC data; either one is left out when its serialization
        // returns null.
        executeTransactionCardPresent.setIccData(createExecuteTransactionIccDataDTO(paymentDetailsIccWrapper));
        IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();
        // The SRED block is set even when its data or KSN is null, so the payload always contains
        // an encrypted-data object with possibly null fields.
        executeTransactionCardPresent.setSred(createExecuteTransactionEncryptedDataDTO(iccInformation.getSredData(), iccInformation.getSredKSN()));
        // PIN data is sent only when both the block and its KSN exist. Omitting only one would
        // otherwise produce a half-filled PIN object.
        if (iccInformation.getPinData() != null && iccInformation.getPinKSN() != null) {
            executeTransactionCardPresent.setPin(createExecuteTransactionEncryptedDataDTO(iccInformation.getPinData(), iccInformation.getPinKSN()));
        }
        executeTransactionCardPresent.setMaskedAccountNumber(iccInformation.getMaskedAccountNumber());
        executeTransactionCardPresent.setMaskedTrack2(iccInformation.getMaskedTrack2());
    }

    /**
     * Same output fields as the ICC variant, without ICC data, plus the fallback reason for
     * magstripe fallback reads. MagstripeInformation must be present, since it is dereferenced
     * directly.
     */
    private synchronized void populateMagstripeCardDataIntoExecuteTransactionCardPresentDTO(BackendExecuteTransactionCardPresentDTO executeTransactionCardPresent, DefaultTransaction transaction) {
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails) transaction
                .getPaymentDetails());
        MagstripeInformation magstripeInformation = paymentDetailsMagstripeWrapper.getMagstripeInformation();
        executeTransactionCardPresent.setSred(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getSredData(), magstripeInformation.getSredKSN()));
        if (magstripeInformation.getPinData() != null && magstripeInformation.getPinKSN() != null) {
            executeTransactionCardPresent.setPin(createExecuteTransactionEncryptedDataDTO(magstripeInformation.getPinData(), magstripeInformation.getPinKSN()));
        }
        // Fallback is determined by the source alone: plain MAGNETIC_STRIPE never sends a reason,
        // even when the payment details hold one.
        boolean isFallback = transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
        PaymentDetailsFallbackReason fallbackReason = ((DefaultPaymentDetails) transaction
                .getPaymentDetails()).getFallbackReason();
        // For example, MAGNETIC_STRIPE_FALLBACK with CARD_ERROR sends "CARD_ERROR". The same
        // source with UNKNOWN sends no fallback reason at all.
        if (isFallback && fallbackReason != PaymentDetailsFallbackReason.UNKNOWN) {
            executeTransactionCardPresent.setFallbackReason(createPaymentDetailsFallbackReasonString(fallbackReason));
        }

        executeTransactionCardPresent.setMaskedAccountNumber(magstripeInformation.getMaskedAccountNumber());
        executeTransactionCardPresent.setMaskedTrack2(magstripeInformation.getMaskedTrack2());
    }

    /**
     * Orders refund DTOs by ascending created date, so the oldest refund comes first in the list
     * the caller builds.
     */
    private List<BackendRefundTransactionDTO> sortRefundTransactionsDTOListByCreatedDate(List<BackendRefundTransactionDTO> refundTransactionDTOs) {
        Collections.sort(refundTransactionDTOs, new Comparator<BackendRefundTransactionDTO>() {
            @Override
            public int compare(BackendRefundTransactionDTO lhs, BackendRefundTransactionDTO rhs) {
                int result = 0;
                // An entry without a created date compares equal to any other entry.
                // Collections.sort is stable, so two equal entries keep their input order.
                if (lhs.getCreated() != null && rhs.getCreated() != null) {
                    result = lhs.getCreated().compareTo(rhs.getCreated());
                }
                return result;
            }
        });
        return refundTransactionDTOs;
    }

    /**
     * The caller must ensure getIccData is non-null, because it is read four times without a
     * check. Each of the ARQC, ARPC, AAC and TC hex strings is converted independently, and a
     * missing string leaves the matching wrapper field untouched.
     */
    private void updatePaymentDetailsIccData(DefaultPaymentDetails paymentDetails, BackendPaymentDetailsDTO backendPaymentDetails) {
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        if (backendPaymentDetails.getIccData().getArqc() != null) {
            // Hex text is turned into bytes, then parsed as a flat TLV list. A parse that returns
            // null leaves the ARQC already held by the wrapper in place.
            TlvObject[] arqcTlv = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetails.getIccData().getArqc()));
            if (arqcTlv != null) {
                wrapper.setDataArqc(arqcTlv);
            }
        }

        if (backendPaymentDetails.getIccData().getArpc() != null) {
            TlvObject[] arpcTlvObjects = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetails.getIccData().getArpc()));
            if (arpcTlvObjects != null) {
                wrapper.setDataArpc(arpcTlvObjects);
            }
        }

        if (backendPaymentDetails.getIccData().getAac() != null) {
            TlvObject[] aacTlvObjects = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetails.getIccData().getAac()));
            if (aacTlvObjects != null) {
                wrapper.setDataAac(aacTlvObjects);
            }
        }

        if (backendPaymentDetails.getIccData().getTc() != null) {
            TlvObject[] tcTlvObjects = TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(backendPaymentDetails.getIccData().getTc()));
            if (tcTlvObjects != null) {
                wrapper.setDataTc(tcTlvObjects);
            }
        }
    }

    /**
     * Returns null when either the embedded block or its logging section is missing, so callers
     * must handle the absence of a token.
     */
    public String createAccessTokenFromResponseEmbeddedDTO(BackendTransactionResponseEmbeddedDTO backendTransactionResponseEmbeddedDTO) {
        if (backendTransactionResponseEmbeddedDTO == null || backendTransactionResponseEmbeddedDTO.getLogging() == null) {
            return null;
        } else {
            return backendTransactionResponseEmbeddedDTO.getLogging().getAccessToken();
        }
    }

    /**
     * The response data must be non-null. SRED and PIN sections are each optional, and each
     * present section is decoded from Base64 into key bytes, together with its IKSN.
     */
    public synchronized AccessoryKeys createAccessoryKeysFromGenerateAccessoryServiceResponse(BackendGenerateKeysAccessoryServiceResponseDTO response) {
        AccessoryKeys keys = new AccessoryKeys();
        keys.setHsmPublicKey(response.getData().getHsmPublicKey());

        // Without a SRED section, none of the SRED fields of the keys object are touched.
        BackendGenerateKeysAccessoryServiceResponseDTO.KeyIksn sred = response.getData().getSred();
        if (sred != null) {
            keys.setSredKey(Helper.decodeBase64AsBytes(sred.getKey()));
            keys.setSredIksn(response.getData().getSred().getIksn());
            // The terminal-management key and signature are decoded only when that sub-object
            // exists. A SRED section without it still yields the main key and IKSN.
            if (sred.getTerminalManagement() != null) {
                keys.setSredTerminalManagementKey(Helper.decodeBase64AsBytes(sred.getTerminalManagement().getKey()));
                keys.setSredTerminalManagementSignature(Helper.decodeBase64AsBytes(sred.getTerminalManagement().getSignature()));
            }
        }

        // Mirrors the SRED branch for the PIN key, its IKSN and its optional terminal-management
        // pair.
        BackendGenerateKeysAccessoryServiceResponseDTO.KeyIksn pin = response.getData().getPin();
        if (pin != null) {
            keys.setPinKey(Helper.decodeBase64AsBytes(pin.getKey()));
            keys.setPinIksn(response.getData().getPin().getIksn());
            if (pin.getTerminalManagement() != null) {
                keys.setPinTerminalManagementKey(Helper.decodeBase64AsBytes(pin.getTerminalManagement().getKey()));
                keys.setPinTerminalManagementSignature(Helper.decodeBase64AsBytes(pin.getTerminalManagement().getSignature()));
            }
        }

        return keys;
    }

    /**
     * Reads the table filled by initAccessoryTypeLookupTable, whose registered strings match the
     * constant names. The whitelist builder uses it for each reader's model string.
     */
    public synchronized AccessoryType createAccessoryTypeFromString(String value) {
        return accessoryTypeLookupTable.b(value);
    }

    /**
     * Uses the same accessory table from the enum side. createExecuteTransactionReaderDataDTO
     * bypasses it for MOCK accessories.
     */
    public String createAccessoryTypeString(AccessoryType accessoryType) {
        return accessoryTypeLookupTable.a(accessoryType);
    }

    /**
     * Snapshots the shared Profiler singleton into a metrics DTO: reference time, phone info,
     * every recorded profile item, and then the optional accessory, transaction and provider
     * sections.
     */
    public synchronized BackendMetricsDTO createBackendMetricsDTO() {
        Profiler profiler = Profiler.getInstance();

        BackendMetricsDTO backendMetricsDTO = new BackendMetricsDTO();
        backendMetricsDTO.setReference(profiler.getReferenceTimestamp());
        backendMetricsDTO.setPhone(profiler.getPhoneInfo());

        List<Profiler.ProfilerItem> profileItems = profiler.getProfileItems();
        // Each profile item becomes one tracepoint, in the order getProfileItems returns them.
        // Category and action go in as enum names.
        for (Profiler.ProfilerItem profileItem : profileItems) {
            backendMetricsDTO.addTracepoint(new BackendMetricsDTO.TracePoint(
                    profileItem.getCategory().name(),
                    profileItem.getAction().name(),
                    profileItem.getTimepoint(),
                    profileItem.getError(),
                    profileItem.getInfo()));
        }

        // Accessory, transaction and provider sections are attached only when the profiler holds
        // them, so a metrics DTO built before any transaction has no transaction section.
        Accessory accessory = profiler.getAccessory();
        if (accessory != null) {
            backendMetricsDTO.setAccessory(new BackendMetricsDTO.Accessory(
                    accessory.getAccessoryDetails().getSerialNumber(),
                    accessory.getType().toString(),
                    profiler.getAccessoryIdentifier()));
        }

        Transaction transaction = profiler.getTransaction();
        if (transaction != null) {
            backendMetricsDTO.setTransaction(new BackendMetricsDTO.Transaction(
                    transaction.getIdentifier(),
                    transaction.getSessionIdentifier()));
        }

        // The provider mode is sent through toString and the merchant identifier as stored. The
        // section is skipped when the options are null.
        ProviderOptions providerOptions = profiler.getProvider().getProviderOptions();
        if (providerOptions != null) {
            backendMetricsDTO.setProvider(new BackendMetricsDTO.Provider(
                    providerOptions.getProviderMode().toString(),
                    providerOptions.getMerchantIdentifier()));
        }

        return backendMetricsDTO;
    }

    /**
     * Builds the payment-details part of the void/finalize payload: customer verification with an
     * optional signature, masked track 2 and PAN, and either AAC or TC. The cast requires a
     * DefaultPaymentDetails.
     */
    public synchronized BackendPaymentDetailsDTO createBackendPaymentDetailsDTO(PaymentDetails paymentDetails, boolean temporaryDecision) {
        BackendPaymentDetailsDTO backendPaymentDetails = new BackendPaymentDetailsDTO();

        // customer verification
        if (paymentDetails.getCustomerVerification() != null) {
            BackendCustomerVerificationDTO customerVerifiation = new BackendCustomerVerificationDTO();
            customerVerifiation.setType(createCustomerVerificationString(paymentDetails.getCustomerVerification()));
            backendPaymentDetails.setCustomerVerification(customerVerifiation);
            // Only SIGNATURE and PIN_AND_SIGNATURE carry a signature object; other verification
            // methods send only the type string.
            if (paymentDetails.getCustomerVerification().equals(PaymentDetailsCustomerVerification.SIGNATURE)
                    || paymentDetails.getCustomerVerification().equals(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE)) {
                BackendCustomerVerificationSignatureDTO signature = new BackendCustomerVerificationSignatureDTO();
                PaymentDetailsSignatureWrapper wrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) paymentDetails);
                // A missing signature leaves the image null. The signature bytes are passed
                // through io.mpos.a.k.a_2.b with argument 2, and that result becomes the image.
                signature.setImage(wrapper.getSignature() != null ? io.mpos.a.k.a_2.b(wrapper.getSignature(), 2) : null);
                // The signature type is sent as the enum name, and not at all when it is UNKNOWN.
                if (wrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
                    signature.setType(wrapper.getType().name());
                }
                // The signature object is attached only when it holds an image or a type, so an
                // empty signature block is never sent.
                if (signature.getImage() != null || signature.getType() != null) {
                    customerVerifiation.setSignature(signature);
                }
            }
        }

        // masked card data from the icc or magstripe information
        if (((DefaultPaymentDetails) paymentDetails).sourceHasICCData()) {
            PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
            if (paymentDetailsIccWrapper.getIccInformation() != null) {
                backendPaymentDetails.setMaskedTrack2(paymentDetailsIccWrapper.getIccInformation().getMaskedTrack2());
                backendPaymentDetails.setMaskedAccount(paymentDetailsIccWrapper.getIccInformation().getMaskedAccountNumber());
            }
        } else {
            // Every source for which sourceHasICCData is false takes this branch, MANUAL included.
            // When no MagstripeInformation exists, the masked fields stay unset.
            PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
            if (paymentDetailsMagstripeWrapper.getMagstripeInformation() != null) {
                backendPaymentDetails.setMaskedTrack2(paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedTrack2());
                backendPaymentDetails.setMaskedAccount(paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber());
            }
        }

        // A second ICC wrapper is built for the cryptogram data even on the magstripe path. There
        // its getters may return null, and the null checks below then skip both fields.
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails);
        BackendPaymentDetailsIccDataDTO iccData = new BackendPaymentDetailsIccDataDTO();

        // A temporary decision reports the AAC; a final one reports the TC. For example,
        // createVoidFinalizeTransactionPayloadDTOFromTransaction with temporary=true sends only
        // iccData.aac.
        if (temporaryDecision) {
            if (paymentDetailsIccWrapper.getDataAac() != null) {
                byte[] aacBytes = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataAac());
                if (aacBytes != null) {
                    iccData.setAac(ByteHelper.toHexShortString(aacBytes));
                }
            }
        } else {
            if (paymentDetailsIccWrapper.getDataTc() != null) {
                byte[] tcBytes = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataTc());
                if (tcBytes != null) {
                    iccData.setTc(ByteHelper.toHexShortString(tcBytes));
                }
            }
        }

        // The ICC block is attached even when neither AAC nor TC was set, so the payload carries
        // an empty iccData object in that case.
        backendPaymentDetails.setIccData(iccData);
        return backendPaymentDetails;
    }

    /**
     * Reverse of createReceiptDetailsFromDTO. The authorization code stays at the top level, and
     * application id, label, TSI and TVR move into a new EMV entity DTO. The receipt details must
     * be non-null.
     */
    public synchronized BackendReceiptDetailsDTO createBackendReceiptDetailsDTO(e receiptDetails) {
        BackendReceiptDetailsDTO backendReceiptDetailsDTO = new BackendReceiptDetailsDTO();

        backendReceiptDetailsDTO.setAuthorizationCode(receiptDetails.getAuthorizationCode());
        backendReceiptDetailsDTO.setEmv(new BackendReceiptDetailsEntityDTO());
        backendReceiptDetailsDTO.getEmv().setApplicationID(receiptDetails.getApplicationId());
        backendReceiptDetailsDTO.getEmv().setApplicationLabel(receiptDetails.getApplicationLabel());
        backendReceiptDetailsDTO.getEmv().setTransactionStatusInformation(receiptDetails.getTransactionStatusInformation());
        backendReceiptDetailsDTO.getEmv().setTerminalVerificationResult(receiptDetails.getTerminalVerificationResult());

        return backendReceiptDetailsDTO;
    }

    /**
     * Sends only the amount and the ISO currency code taken from the parameters; no other capture
     * data is copied.
     */
    public synchronized BackendCaptureTransactionPayloadDTO createCaptureTransactionPayloadDTOFromTransactionParameters(TransactionParameters transactionParameters) {
        BackendCaptureTransactionPayloadDTO backendCaptureTransactionPayloadDTO = new BackendCaptureTransactionPayloadDTO();
        backendCaptureTransactionPayloadDTO.setAmount(transactionParameters.getAmount());
        backendCaptureTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        return backendCaptureTransactionPayloadDTO;
    }

    /**
     * The server version comes from b(), the updated value from a(), and the items from c(). c()
     * goes through the array overload, which reads its length, so it must not return null.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO createComponentInformationDTOFromComponentInformation(io.mpos.a.l.a.e technicalInformation) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO componentInformationDTO = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO();
        componentInformationDTO.setServerVersion(technicalInformation.b());
        componentInformationDTO.setUpdated(technicalInformation.a());
        componentInformationDTO.setItems(createConfigurationInformationDTOFromConfigurationInformation(technicalInformation.c()));
        return componentInformationDTO;
    }

    /**
     * Copies name, version, hash and signature of one configuration item into the constructor of
     * the DTO.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO createConfigurationInformationDTOFromConfigurationInformation(ConfigurationItem configurationInformation) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO configurationInformationDTO = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO(configurationInformation.getName(), configurationInformation.getVersion(), configurationInformation.getHash(), configurationInformation.getSignature());
        return configurationInformationDTO;
    }

    /**
     * The output array has the same length and order as the input; a null input array would fail
     * on its length.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO[] createConfigurationInformationDTOFromConfigurationInformation(ConfigurationItem[] configurationInformationList) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO[] configurationInformationDTOArray = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ConfigurationInformationDTO[configurationInformationList.length];
        int i = 0;
        for (ConfigurationItem configurationInformation : configurationInformationList) {
            configurationInformationDTOArray[i++] = createConfigurationInformationDTOFromConfigurationInformation(configurationInformation);
        }
        return configurationInformationDTOArray;
    }

    /**
     * An unknown or null ISO code gives a null Currency and a warning.
     * createTransactionFromBackendTransactionDTO still constructs the transaction with that null
     * currency.
     */
    public synchronized Currency createCurrencyFromString(String isoCode) {
        Currency currency = CurrencyWrapper.createCurrencyFromString(isoCode);
        if (currency == null) {
            Log.w(TAG, "no appropriate Currency found for " + isoCode);
        }
        return currency;
    }

    /**
     * Tries the detailed table first, then maps a coarse value onto a detailed one. Plain "PIN"
     * becomes PIN_OFFLINE_PLAINTEXT, and a string neither table resolves becomes UNKNOWN, never
     * null.
     */
    public PaymentDetailsCustomerVerificationDetailed createCustomerVerificationDetailedFromDTOString(String value) {
        PaymentDetailsCustomerVerificationDetailed detailedResult = createPaymentDetailsCustomerVerificationDetailedFromString(value);
        if (detailedResult == null) {
            PaymentDetailsCustomerVerification simple = createCustomerVerificationFromString(value);
            if (simple != null) {
                // For example, "SHOPPER_DEVICE" is registered only in the simple table, where it
                // is paired with CUSTOMER_DEVICE. It reaches this switch and returns the detailed
                // CUSTOMER_DEVICE, whose own detailed string is "CUSTOMER_DEVICE".
                switch (simple) {
                    case UNKNOWN:
                        return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
                    case NONE:
                        return PaymentDetailsCustomerVerificationDetailed.NONE;
                    case SIGNATURE:
                        return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                    case PIN:
                        return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                    case PIN_AND_SIGNATURE:
                        return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE;
                    case CUSTOMER_DEVICE:
                        return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                }
            }
            // Reached when the simple lookup also yields null, or when the coarse value has no
            // case in the switch.
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        return detailedResult;
    }

    /**
     * Reads the coarse verification table, where CUSTOMER_DEVICE is registered under
     * "SHOPPER_DEVICE", not under its constant name.
     */
    public PaymentDetailsCustomerVerification createCustomerVerificationFromString(String customerVerificationString) {
        return paymentDetailsCustomerVerificationLookupTable.b(customerVerificationString);
    }

    /**
     * Serializes the coarse verification method for createBackendPaymentDetailsDTO, with the same
     * "SHOPPER_DEVICE" spelling for CUSTOMER_DEVICE.
     */
    public String createCustomerVerificationString(PaymentDetailsCustomerVerification customerVerification) {
        return paymentDetailsCustomerVerificationLookupTable.a(customerVerification);
    }

    /**
     * Converts each key type from the information's b() into its wire string and keeps that order
     * in the array. A type createKeyString does not know adds a null element.
     */
    public synchronized BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO createEncryptionInformationDTOFromEncryptionInformation(f encryptionInformation) {
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO encryptionInformationDTO = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO();
        encryptionInformationDTO.setUpdated(encryptionInformation.a());
        List<String> keys = new LinkedList<String>();
        for (f.a_2 keytype : encryptionInformation.b()) {
            keys.add(createKeyString(keytype));
        }
        encryptionInformationDTO.setAvailable(keys.toArray(new String[keys.size()]));
        return encryptionInformationDTO;
    }

    /**
     * Matching ignores case, so "ok" and "OK" both give OK. Null and every other string give
     * UNKNOWN.
     */
    public synchronized WhitelistAccessory.EncryptionStatus createEncryptionStatusFromString(String encryptionStatusString) {
        WhitelistAccessory.EncryptionStatus encryptionStatus = WhitelistAccessory.EncryptionStatus.UNKNOWN;
        if (encryptionStatusString == null) {
            encryptionStatus = WhitelistAccessory.EncryptionStatus.UNKNOWN;

        } else if ("OK".equalsIgnoreCase(encryptionStatusString)) {
            encryptionStatus = WhitelistAccessory.EncryptionStatus.OK;

        } else if ("INVALID".equalsIgnoreCase(encryptionStatusString)) {
            encryptionStatus = WhitelistAccessory.EncryptionStatus.INVALID;

        }
        return encryptionStatus;
    }

    /**
     * Fills the mode, scheme and verification strings first, then the reader block, and then the
     * card data chosen by the payment source.
     */
    public synchronized BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionCardPresentDTO executeTransactionCardPresent = new BackendExecuteTransactionCardPresentDTO();
        executeTransactionCardPresent.setMode(createPaymentDetailsSourceString(transaction.getPaymentDetails().getSource()));
        executeTransactionCardPresent.setPaymentScheme(createPaymentDetailsSchemeString(transaction.getPaymentDetails().getScheme()));
        // Uses the detailed verification table, so the card-present payload carries strings such
        // as "PIN_ONLINE", unlike the coarse strings in createBackendPaymentDetailsDTO.
        executeTransactionCardPresent.setVerificationMethod(createPaymentDetailsCustomerVerificationDetailedString(((DefaultPaymentDetails)transaction.getPaymentDetails()).getCustomerVerificationDetailed()));

        executeTransactionCardPresent.setReader(createExecuteTransactionReaderDataDTO(transaction.getAccessory()));

        populateCardDataIntoExecuteTransactionCardPresentDTO(executeTransactionCardPresent, transaction);
        return executeTransactionCardPresent;
    }

    /**
     * Wraps the card-present block as the only content of the execute payload.
     */
    public synchronized BackendExecuteTransactionPayloadDTO createExecuteTransactionDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionPayloadDTO executeTransactionPayload = new BackendExecuteTransactionPayloadDTO();
        executeTransactionPayload.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
        return executeTransactionPayload;
    }

    /**
     * Used for PIN blocks as well as SRED, despite the parameter names; data and KSN are stored as
     * given, nulls included.
     */
    public synchronized BackendExecuteTransactionEncryptedDataDTO createExecuteTransactionEncryptedDataDTO(String sredData, String sredKeyIdentifier) {
        BackendExecuteTransactionEncryptedDataDTO result = new BackendExecuteTransactionEncryptedDataDTO();
        result.setData(sredData);
        result.setKsn(sredKeyIdentifier);
        return result;
    }

    /**
     * ARQC and AAC are serialized independently, and each becomes a hex string only when
     * serialization returns bytes; a null result leaves that field unset.
     */
    public synchronized BackendExecuteTransactionIccDataDTO createExecuteTransactionIccDataDTO(PaymentDetailsIccWrapper paymentDetailsIccWrapper) {
        BackendExecuteTransactionIccDataDTO iccData = new BackendExecuteTransactionIccDataDTO();

        byte[] arqcBytes = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataArqc());
        if (arqcBytes != null) {
            iccData.setArqc(ByteHelper.toHexShortString(arqcBytes));
        }

        byte[] aacBytes = TLVHelper.serializeFlatTlvObjects(paymentDetailsIccWrapper.getDataAac());
        if (aacBytes != null) {
            iccData.setAac(ByteHelper.toHexShortString(aacBytes));
        }

        return iccData;
    }

    /**
     * The reader type normally comes from the accessory table. A MOCK accessory sends its own
     * details type string instead of the string registered for MOCK.
     */
    public synchronized BackendExecuteTransactionReaderDataDTO createExecuteTransactionReaderDataDTO(AbstractPaymentAccessory paymentAccessory) {
        BackendExecuteTransactionReaderDataDTO readerDataDTO = new BackendExecuteTransactionReaderDataDTO();
        readerDataDTO.setSerialNumber(paymentAccessory.getAccessoryDetails().getSerialNumber());
        readerDataDTO.setType(
                paymentAccessory.getType() == AccessoryType.MOCK
                        ? paymentAccessory.getAccessoryDetails().getType() // mock accessories use the type string from their details
                        : createAccessoryTypeString(paymentAccessory.getType()));
        return readerDataDTO;
    }

    /**
     * Nests the three certificates (product signing, terminal and temporary key loading) in one
     * certificate object and sends the IKSN beside it, with all values taken from the wrapper as
     * they are.
     */
    public synchronized BackendGenerateKeysAccessoryServicePayloadDTO createGenerateKeysAccessoryServicePayloadFromWrapper(AccessoryKeysWrapper keysWrapper) {
        BackendGenerateKeysAccessoryServicePayloadDTO payload = new BackendGenerateKeysAccessoryServicePayloadDTO();
        BackendGenerateKeysAccessoryServicePayloadDTO.Certificate certificate = new BackendGenerateKeysAccessoryServicePayloadDTO.Certificate();
        certificate.setProductSigning(keysWrapper.getProductSigning());
        certificate.setTerminal(keysWrapper.getTerminal());
        certificate.setTemporaryKeyLoading(keysWrapper.getTemporaryKeyLoading());
        payload.setCertificates(certificate);
        payload.setIksn(keysWrapper.getIksn());
        return payload;
    }

    /**
     * Only GENERIC, PIN and SRED produce a string; any other key type returns null.
     */
    public synchronized String createKeyString(f.a_2 keyType) {
        String keyTypeString = null;
        switch (keyType) {
            case GENERIC:
                keyTypeString = "GENERIC";
                break;
            case PIN:
                keyTypeString = "PIN";
                break;
            case SRED:
                keyTypeString = "SRED";
                break;
        }
        return keyTypeString;
    }

    /**
     * Maps backend error codes onto SDK error types, with the backend text as the description. The
     * error object and its code must be non-null, because the code is switched on directly.
     */
    public synchronized MposError createMposError(BackendErrorDTO backendError) {
        Log.d(TAG, "Creating MposError for backendError: " + backendError);

        ErrorType errorType;
        String errorDescription;
        // For example, "5527" gives TRANSACTION_DECLINED, "5541" gives ACCESSORY_DEACTIVATED, and
        // an unlisted code such as "9999" falls to SERVER_ERROR.
        switch (backendError.getError().getErrorCode()) {
            case "5148":
            case "5154":
            case "5030":
            case "5211":
                errorType = ErrorType.ACCESSORY_NOT_WHITELISTED;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            case "5122":
                errorType = ErrorType.SERVER_UNKNOWN_USERNAME;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            // This is the only case that uses the developer description instead of the user-facing
            // one.
            case "5001":
                errorType = ErrorType.SERVER_AUTHENTICATION_FAILED;
                errorDescription = backendError.getError().getErrorDeveloperDescription();
                break;
            case "5526":
            case "5530":
                errorType = ErrorType.SERVER_ERROR;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            case "5527":
            case "5529":
                errorType = ErrorType.TRANSACTION_DECLINED;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            case "5541":
                errorType = ErrorType.ACCESSORY_DEACTIVATED;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            case "5522":
            case "5523":
            case "5525":
            case "5528":
                errorType = ErrorType.TRANSACTION_ERROR;
                errorDescription = backendError.getError().getErrorDescription();
                break;
            default:
                errorType = ErrorType.SERVER_ERROR;
                errorDescription = backendError.getError().getErrorDescription();
        }

        return new DefaultMposError(errorType, errorDescription);
    }

    /**
     * Returns whatever the detailed table yields, null included.
     * createCustomerVerificationDetailedFromDTOString is the variant that replaces null with
     * UNKNOWN.
     */
    public PaymentDetailsCustomerVerificationDetailed createPaymentDetailsCustomerVerificationDetailedFromString(String customerVerificationDetailedString) {
        PaymentDetailsCustomerVerificationDetailed result = customerVerificationDetailedLookupTable.b(customerVerificationDetailedString);
        return result;
    }

    /**
     * Serializes the detailed verification method using the strings registered in
     * initCustomerVerificationDetailedLookupTable.
     */
    public String createPaymentDetailsCustomerVerificationDetailedString(PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
        return customerVerificationDetailedLookupTable.a(customerVerificationDetailed);
    }

    /**
     * Reads the fallback-reason table, which registers UNKNOWN, CARD_ERROR and
     * CARD_NO_MATCHING_APPLICATION.
     */
    public PaymentDetailsFallbackReason createPaymentDetailsFallbackReasonFromString(String fallbackReasonString) {
        return paymentDetailsFallbackReasonLookupTable.b(fallbackReasonString);
    }

    /**
     * The magstripe card-data path calls this only for reasons other than UNKNOWN.
     */
    public String createPaymentDetailsFallbackReasonString(PaymentDetailsFallbackReason fallbackReason) {
        return paymentDetailsFallbackReasonLookupTable.a(fallbackReason);
    }

    /**
     * Resolves scheme, source and detailed verification, builds details through the factory, and
     * then adds masked PAN, cardholder name and cryptograms to the ICC or magstripe information.
     * Sources in neither group get no card information.
     */
    public synchronized PaymentDetails createPaymentDetailsFromDTO(BackendPaymentDetailsDTO backendPaymentDetails) {
        PaymentDetailsScheme scheme = backendPaymentDetails.getScheme() != null ? createPaymentDetailsSchemeFromString(backendPaymentDetails.getScheme())
                : null;
        PaymentDetailsSource source = backendPaymentDetails.getSource() != null ? createPaymentDetailsSourceFromString(backendPaymentDetails.getSource())
                : null;
        // The detailed verification needs both the customerVerification object and its type; if
        // either is missing, null is passed to the factory.
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = backendPaymentDetails.getCustomerVerification() != null &&
                backendPaymentDetails.getCustomerVerification().getType() != null ?
                createCustomerVerificationDetailedFromDTOString(backendPaymentDetails.getCustomerVerification().getType())
                : null;

        // Absent strings reach the factory as null scheme, source or verification. The result is
        // cast, so the factory must return a DefaultPaymentDetails.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) new DefaultPaymentDetailsFactory().createPaymentDetails(scheme, source,
                customerVerificationDetailed);

        // A new IccInformation replaces any the factory may have set, so ICC fields come only from
        // this DTO.
        if (paymentDetails.sourceHasICCData()) {
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);

            IccInformation iccInformation = new IccInformation();
            wrapper.setIccInformation(iccInformation);

            if (backendPaymentDetails.getMaskedAccount() != null) {
                iccInformation.setMaskedAccountNumber(backendPaymentDetails.getMaskedAccount());
            }
            if (backendPaymentDetails.getCardholderName() != null) {
                iccInformation.setCardholderName(backendPaymentDetails.getCardholderName());
            }
            // Cryptograms are parsed only when the DTO has an iccData block, which is the
            // precondition of updatePaymentDetailsIccData.
            if (backendPaymentDetails.getIccData() != null) {
                updatePaymentDetailsIccData(paymentDetails, backendPaymentDetails);
            }
        } else if (paymentDetails.getSource() == PaymentDetailsSource.MAGNETIC_STRIPE || paymentDetails.getSource() == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK) {
            // Unlike the ICC branch, an existing MagstripeInformation is kept and only its masked
            // account and cardholder name are overwritten.
            PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

            // A fresh object is created only when the wrapper holds none, so the setters below
            // never hit null.
            if (wrapper.getMagstripeInformation() == null) {
                wrapper.setMagstripeInformation(new MagstripeInformation());
            }
            MagstripeInformation magstripeInformation = wrapper.getMagstripeInformation();
            if (backendPaymentDetails.getMaskedAccount() != null) {
                magstripeInformation.setMaskedAccountNumber(backendPaymentDetails.getMaskedAccount());
            }
            if (backendPaymentDetails.getCardholderName() != null) {
                magstripeInformation.setCardholderName(backendPaymentDetails.getCardholderName());
            }
        }
        return paymentDetails;
    }

    /**
     * "UNKNOWN" is handled before the container, so the container is asked only for real scheme
     * keys. A key it cannot resolve returns null and logs a warning, as can happen when whitelist
     * terminal-id keys are converted.
     */
    public synchronized PaymentDetailsScheme createPaymentDetailsSchemeFromString(String schemeString) {
        PaymentDetailsScheme detailsScheme;
        if ("UNKNOWN".equals(schemeString)) {
            detailsScheme = PaymentDetailsScheme.UNKNOWN;
        } else {
            detailsScheme = PaymentDetailsSchemesContainer.schemeForKey(schemeString);
            if (detailsScheme == null) {
                Log.w(TAG, "couldn't create PaymentDetailsScheme from " + schemeString);
            }
        }
        return detailsScheme;
    }

    /**
     * Reverse of createPaymentDetailsSchemeFromString: UNKNOWN becomes the literal "UNKNOWN",
     * other schemes take the container's key, and a missing key gives null with a warning.
     */
    public synchronized String createPaymentDetailsSchemeString(PaymentDetailsScheme scheme) {
        String schemeResult;
        if (PaymentDetailsScheme.UNKNOWN.equals(scheme)) {
            schemeResult = "UNKNOWN";
        } else {
            PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);
            schemeResult = schemesContainer.getKey();
            if (schemeResult == null) {
                Log.w(TAG, "no string representation for PaymentDetailsScheme " + scheme);
            }
        }

        return schemeResult;
    }

    /**
     * Source strings differ from constant names for the magstripe sources: "MAGSTRIPE" and
     * "MAGSTRIPE_AS_FALLBACK" are registered with MAGNETIC_STRIPE and MAGNETIC_STRIPE_FALLBACK.
     */
    public PaymentDetailsSource createPaymentDetailsSourceFromString(String paymentDetailsSourceString) {
        return paymentDetailsSourceLookupTable.b(paymentDetailsSourceString);
    }

    /**
     * Produces the card-present mode string, with the same spelling as
     * initPaymentDetailsSourceLookupTable.
     */
    public String createPaymentDetailsSourceString(PaymentDetailsSource source) {
        return paymentDetailsSourceLookupTable.a(source);
    }

    /**
     * Copies the session identifier, identifier and timestamp, and passes null as the fourth
     * constructor argument.
     */
    public synchronized ProcessingDetails createProcessingDetailsFromDTO(BackendProcessingDetailsDTO backendProcessingDetails) {
        return new DefaultProcessingDetails(backendProcessingDetails.getSessionIdentifier(), backendProcessingDetails.getIdentifier(),
                backendProcessingDetails.getTimestamp(), null);
    }

    /**
     * Switching on a String requires a non-null value. Unknown strings log a warning and return
     * null, and createProcessingOptionsFromProcessingOptionsDTO passes that null on.
     */
    public io.mpos.a.h.b.a_2 createProcessingOptionsBehaviorFromString(String value) {
        io.mpos.a.h.b.a_2 result = null;
        switch (value) {
            case "NFC_ENABLE_REQUIRES_INTERACTION":
                result = io.mpos.a.h.b.a_2.NFC_ENABLE_REQUIRES_INTERACTION;
                break;
            case "NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD":
                result = io.mpos.a.h.b.a_2.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD;
                break;
            case "US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER":
                result = io.mpos.a.h.b.a_2.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER;
                break;
            case "US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT":
                result = io.mpos.a.h.b.a_2.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT;
                break;
            case "QUICK_CHIP":
                result = io.mpos.a.h.b.a_2.QUICK_CHIP;
                break;
            default:
                Log.w(TAG, "No appropriate processing options behavior found for string: " + value);
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive. Null returns null silently, while an unrecognized
     * string returns null and logs a warning.
     */
    protected io.mpos.a.h.b.b_2 createProcessingOptionsCVMFromString(String cvmString) {
        io.mpos.a.h.b.b_2 result = null;

        if (cvmString == null) {
            result = null;
        } else if (cvmString.equals("NONE")) {
            result = io.mpos.a.h.b.b_2.NONE;
        } else if (cvmString.equals("SIGNATURE")) {
            result = io.mpos.a.h.b.b_2.SIGNATURE;
        } else if (cvmString.equals("PIN")) {
            result = io.mpos.a.h.b.b_2.PIN;
        } else if (cvmString.equals("DEFAULT")) {
            result = io.mpos.a.h.b.b_2.DEFAULT;
        } else {
            Log.w(TAG, "No appropriate cmv found for string=" + cvmString);
        }

        return result;
    }

    /**
     * Only the two on-device feature strings are recognized: "FEATURE_ON_DEVICE_TIPPING" gives
     * TIPPING. Any other string gives null, which the caller drops.
     */
    public io.mpos.a.h.b.c createProcessingOptionsFeatureFromString(String featureString) {
        io.mpos.a.h.b.c result = null;
        if (featureString.equals("FEATURE_ON_DEVICE_TIPPING")) {
            result = io.mpos.a.h.b.c.TIPPING;
        } else if (featureString.equals("FEATURE_ON_DEVICE_READ_LOYALTY_CARD")) {
            result = io.mpos.a.h.b.c.READ_LOYALTY_CARD;
        }

        return result;
    }

    /**
     * Builds the options for one source, or one scheme-and-source pair: CVM, optional no-CVM
     * limit, status, and optional fallback status with required retries.
     */
    protected io.mpos.a.h.b createProcessingOptionsFromBackendProcessingOptionsDTO(BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO schemeDTO) {
        io.mpos.a.h.b schemeOptions = new io.mpos.a.h.b();

        schemeOptions.a(createProcessingOptionsCVMFromString(schemeDTO.getCvm()));
        // The limit is set only when present, so a missing limit leaves the value the options
        // object starts with.
        if (schemeDTO.getNoCvmLimit() != null) {
            schemeOptions.a(schemeDTO.getNoCvmLimit());
        }

        schemeOptions.a(createProcessingOptionsStatusFromString(schemeDTO.getStatus()));

        // Both fallback values are read from the same fallback object, so either both are set or
        // neither is.
        if (schemeDTO.getFallback() != null) {
            schemeOptions.b(createProcessingOptionsStatusFromString(schemeDTO.getFallback().getStatus()));

            schemeOptions.a(schemeDTO.getFallback().getRequiredRetries());
        }

        return schemeOptions;
    }

    /**
     * A null DTO yields an empty options object rather than null. Otherwise defaults per source
     * are added first, then per scheme and source, then behaviors, then features.
     */
    public synchronized io.mpos.a.h.c createProcessingOptionsFromProcessingOptionsDTO(BackendProcessingOptionsDTO backendProcessingOptionsDTO) {
        io.mpos.a.h.c processingOptions = new io.mpos.a.h.c();

        if (backendProcessingOptionsDTO == null) {
            return processingOptions;
        }

        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> defaultsDTO = backendProcessingOptionsDTO.getDefaults();
        // Each defaults key is a source string resolved through the source table, for example
        // "MAGSTRIPE" to MAGNETIC_STRIPE.
        if (defaultsDTO != null) {
            for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : defaultsDTO.entrySet()) {
                processingOptions.a(createPaymentDetailsSourceFromString(entry.getKey()), createProcessingOptionsFromBackendProcessingOptionsDTO(entry.getValue()));
            }
        }

        Map<String, HashMap<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemesDTO = backendProcessingOptionsDTO.getSchemes();
        // Scheme keys go through createPaymentDetailsSchemeFromString, so an unknown scheme key is
        // passed on as null after a warning.
        if (schemesDTO != null) {
            for (Map.Entry<String, HashMap<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> entry : schemesDTO.entrySet()) {
                PaymentDetailsScheme scheme = createPaymentDetailsSchemeFromString(entry.getKey());
                HashMap<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> value = entry.getValue();

                for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> sourceEntry : value.entrySet()) {
                    processingOptions.a(scheme,
                                        createPaymentDetailsSourceFromString(sourceEntry.getKey()),
                                        createProcessingOptionsFromBackendProcessingOptionsDTO(sourceEntry.getValue()));
                }
            }
        }

        // Each behavior string is converted and passed on even when the conversion gives null.
        if (backendProcessingOptionsDTO.getBehavior() != null) {
            for (String behavior : backendProcessingOptionsDTO.getBehavior()) {
                processingOptions.a(createProcessingOptionsBehaviorFromString(behavior));
            }
        }


        // Unlike behaviors, features that do not convert are dropped here, so only TIPPING and
        // READ_LOYALTY_CARD ever reach the options.
        if (backendProcessingOptionsDTO.getFeatures() != null) {
            for (String options : backendProcessingOptionsDTO.getFeatures()) {
                io.mpos.a.h.b.c feature = createProcessingOptionsFeatureFromString(options);
                if (feature != null) {
                    processingOptions.b(feature);
                }
            }
        }

        return processingOptions;
    }

    /**
     * Only the exact strings "BLOCKED" and "ALLOWED" are recognized. Anything else, null included,
     * returns null without a log entry.
     */
    protected io.mpos.a.h.b.d createProcessingOptionsStatusFromString(String statusString) {
        io.mpos.a.h.b.d result = null;

        if (statusString == null) {
            result = null;
        } else if (statusString.equals("BLOCKED")) {
            result = io.mpos.a.h.b.d.BLOCKED;
        } else if (statusString.equals("ALLOWED")) {
            result = io.mpos.a.h.b.d.ALLOWED;
        }

        return result;
    }

    /**
     * Sends the accessory type object itself as the model, together with the serial number from
     * the accessory details.
     */
    public BackendProvisionAccessoryPayloadDTO createProvisionAccessoryPayloadDTO(Accessory accessory) {
        BackendProvisionAccessoryPayloadDTO backendProvisionAccessoryPayloadDTO = new BackendProvisionAccessoryPayloadDTO();
        backendProvisionAccessoryPayloadDTO.setModel(accessory.getType());
        backendProvisionAccessoryPayloadDTO.setSerialNo(accessory.getAccessoryDetails().getSerialNumber());
        return backendProvisionAccessoryPayloadDTO;
    }

    /**
     * The EMV entity must be non-null. createTransactionFromBackendTransactionDTO calls this only
     * after checking the EMV block and its application id.
     */
    public synchronized e createReceiptDetailsFromDTO(BackendReceiptDetailsDTO backendReceiptDetails) {
        BackendReceiptDetailsEntityDTO emv = backendReceiptDetails.getEmv();

        return new DefaultReceiptDetails(emv.getApplicationID(), emv.getApplicationLabel(), backendReceiptDetails.getAuthorizationCode(), emv.getTerminalVerificationResult(), emv.getTransactionStatusInformation());
    }

    /**
     * Returns null for a missing receipt. Otherwise eight fixed header items are added under their
     * own keys, then the merchant, clearing and payment line lists, and finally the signature-line
     * flag.
     */
    public synchronized Receipt createReceiptFromBackendTransactionReceiptDTO(BackendTransactionReceiptDTO backendTransactionReceiptDTO) {
        if (backendTransactionReceiptDTO == null) {
            return null;
        }

        final io.mpos.a.j.a.b result = new io.mpos.a.j.a.b();

        // The header keys are fixed in code rather than read from the DTO, so a header item's own
        // key field is never consulted.
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.RECEIPT_TYPE, backendTransactionReceiptDTO.getReceiptType()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TRANSACTION_TYPE, backendTransactionReceiptDTO.getTransactionType()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.SUBJECT, backendTransactionReceiptDTO.getSubject()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.IDENTIFIER, backendTransactionReceiptDTO.getIdentifier()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, backendTransactionReceiptDTO.getAmountAndCurrency()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.DATE, backendTransactionReceiptDTO.getDate()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.TIME, backendTransactionReceiptDTO.getTime()));
        result.a(createReceiptLineItemFromBackendReceiptLineItemDTO(ReceiptLineItemKey.STATUS_TEXT, backendTransactionReceiptDTO.getStatusText()));
        // The three item lists must be non-null, since they are iterated directly. Each item's key
        // string is mapped through the receipt key table, and keys that do not resolve become
        // UNKNOWN.
        for (BackendReceiptLineItemDTO item : backendTransactionReceiptDTO.getMerchantDetails()) {
            result.d(createReceiptLineItemFromBackendReceiptLineItemDTO(createReceiptLineItemKeyFromBackendKey(item.getKey()), item));
        }
        for (BackendReceiptLineItemDTO item : backendTransactionReceiptDTO.getClearingDetails()) {
            result.b(createReceiptLineItemFromBackendReceiptLineItemDTO(createReceiptLineItemKeyFromBackendKey(item.getKey()), item));
        }
        for (BackendReceiptLineItemDTO item : backendTransactionReceiptDTO.getPaymentDetails()) {
            result.c(createReceiptLineItemFromBackendReceiptLineItemDTO(createReceiptLineItemKeyFromBackendKey(item.getKey()), item));
        }

        result.a(backendTransactionReceiptDTO.isSignatureLineRequired());

        return result;
    }

    /**
     * For example, "MerchantDetailsZip" resolves to MERCHANT_DETAILS_ZIP, while a key the table
     * does not resolve, such as "Foo", returns ReceiptLineItemKey.UNKNOWN instead of null.
     */
    public ReceiptLineItemKey createReceiptLineItemKeyFromBackendKey(String backendItemKey) {
        ReceiptLineItemKey receiptLineItemKey = receiptLineItemKeyLookupTable.b(backendItemKey);
        if (receiptLineItemKey != null) {
            return receiptLineItemKey;
        } else {
            return ReceiptLineItemKey.UNKNOWN;
        }
    }

    /**
     * The status string is looked up directly, and the processes may be null. The refund
     * transaction list is never null and is sorted by creation date.
     */
    public synchronized RefundDetails createRefundDetailsFromDTO(BackendRefundDetailsDTO refundDetails) {
        DefaultRefundDetails result = new DefaultRefundDetails();
        RefundDetailsStatus refundDetailsStatus = refundDetailsStatusStringLookupTable.b(refundDetails.getStatus());
        result.setRefundDetailsStatus(refundDetailsStatus);
        result.setRefundDetailsProcesses(createRefundDetailsProcesses(refundDetails.getProcess()));
        result.setRefundTransactions(createRefundTransactionList(refundDetails.getRefundTransactions()));
        return result;
    }

    /**
     * Copies tip, application fee and metadata unchanged; the outgoing counterpart is
     * createTransactionDetailsDTOFromTransactionParameters.
     */
    public synchronized TransactionDetails createTransactionDetailsFromDTO(BackendTransactionDetailsDTO backendTransactionDetails) {
        DefaultTransactionDetails transactionDetails = new DefaultTransactionDetails();
        transactionDetails.setIncludedTipAmount(backendTransactionDetails.getIncludedTipAmount());
        transactionDetails.setApplicationFee(backendTransactionDetails.getApplicationFee());
        transactionDetails.setMetadata(backendTransactionDetails.getMetadata());
        return transactionDetails;
    }

    public TransactionExecuteRoute createTransactionExecuteRouteFromString(String executeRouteString) {
        return executeRouteLookupTable.b(executeRouteString);
    }

    public String createTransactionExecuteRouteString(TransactionExecuteRoute executeRoute) {
        return executeRouteLookupTable.a(executeRoute);
    }

    /**
     * Builds the core transaction from amount, currency and type, copies its identifiers and
     * flags, and then adds each optional section only when its DTO part exists. Previous
     * transactions are converted recursively.
     */
    public synchronized Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO backendTransaction) {
        BigDecimal backendTransactionAmount = backendTransaction.getAmount();
        // An unknown ISO code gives a null currency and a logged warning, but does not stop the
        // conversion.
        Currency currency = createCurrencyFromString(backendTransaction.getCurrency());
        TransactionType transactionType = createTransactionTypeFromString(backendTransaction.getType());

        DefaultTransaction transaction = new DefaultTransaction(backendTransactionAmount, currency, transactionType);

        transaction.setIdentifier(backendTransaction.getIdentifier());
        transaction.setCustomIdentifier(backendTransaction.getCustomIdentifier());
        transaction.setSubject(backendTransaction.getSubject());

        // Status strings are registered with names equal to the TransactionStatus constants, for
        // example "APPROVED".
        transaction.setStatus(transactionStatusLookupTable.b(backendTransaction.getStatus()));

        transaction.setReferencedTransactionIdentifier(backendTransaction.getReferencedTransactionIdentifier());
        transaction.setGroupIdentifier(backendTransaction.getGroupIdentifier());
        // The created date is dereferenced directly, so every transaction DTO, including nested
        // previous ones, must carry it.
        transaction.setCreatedTimestamp(backendTransaction.getCreated().getTime());
        transaction.setStatementDescriptor(backendTransaction.getStatementDescriptor());

        // A missing or unresolved override becomes TransactionType.UNKNOWN, so the override is
        // never left null.
        TransactionType internalTypeOverride = createTransactionTypeFromString(backendTransaction.getInternalTypeOverride());
        transaction.setInternalTypeOverride(internalTypeOverride != null ? internalTypeOverride : TransactionType.UNKNOWN);

        transaction.setCaptured(backendTransaction.isCaptured());

        if (backendTransaction.getDetails() != null) {
            transaction.setDetails(createTransactionDetailsFromDTO(backendTransaction.getDetails()));
        }

        if (backendTransaction.getPaymentDetails() != null) {
            transaction.setPaymentDetails(createPaymentDetailsFromDTO(backendTransaction.getPaymentDetails()));
        }

        if (backendTransaction.getProcessingDetails() != null) {
            transaction.setProcessingDetails(createProcessingDetailsFromDTO(backendTransaction.getProcessingDetails()));
        }

        // Receipt details are built only when the EMV block has an application id, which guards
        // the unchecked EMV access in createReceiptDetailsFromDTO.
        if (backendTransaction.getReceiptDetails() != null && backendTransaction.getReceiptDetails().getEmv() != null && backendTransaction.getReceiptDetails().getEmv().getApplicationID() != null) {
            transaction.setReceiptDetails(createReceiptDetailsFromDTO(backendTransaction.getReceiptDetails()));
        }

        if (backendTransaction.getRefundDetails() != null) {
            transaction.setRefundDetails(createRefundDetailsFromDTO(backendTransaction.getRefundDetails()));
        }

        if (backendTransaction.getClearingDetails() != null) {
            transaction.setClearingDetails(createClearingDetailsFromDTO(backendTransaction.getClearingDetails()));
        }

        // Status details without a description are dropped entirely, even when a code is present.
        if (backendTransaction.getStatusDetails() != null && backendTransaction.getStatusDetails().getDescription() != null) {
            transaction.setStatusDetails(createTransactionStatusDetailsFromDTO(backendTransaction.getStatusDetails()));
        }

        if (backendTransaction.getCardDetails() != null) {
            transaction.setCardDetails(createCardDetailsFromDTO(backendTransaction.getCardDetails()));
        }

        if (backendTransaction.getShopperDetails() != null) {
            transaction.setShopperDetails(createShopperDetailsFromDTO(backendTransaction.getShopperDetails()));
        }

        // Recursion goes one level per nested previousTransaction, so a chain A → B → C yields
        // three linked DefaultTransaction objects.
        if (backendTransaction.getPreviousTransaction() != null) {
            transaction.setPreviousTransaction((DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransaction.getPreviousTransaction()));
        } else {
            transaction.setPreviousTransaction(null);
        }

        // The lookup runs before the null check. When the backend sends no route, INTERNAL is
        // used; an unresolved non-null string is stored as the lookup returns it.
        TransactionExecuteRoute transactionExecuteRoute = createTransactionExecuteRouteFromString(backendTransaction.getExecuteRoute());
        if (backendTransaction.getExecuteRoute() != null) {
            transaction.setExecuteRoute(transactionExecuteRoute);
        } else {
            transaction.setExecuteRoute(TransactionExecuteRoute.INTERNAL);
        }

        return transaction;
    }

    /**
     * Converts the base transaction first, then attaches merchant and customer receipts from the
     * embedded block, each only when present.
     */
    public synchronized Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO backendTransaction, BackendTransactionResponseEmbeddedDTO embeddedDTO) {
        DefaultTransaction result = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransaction);
        if (embeddedDTO != null) {
            if (embeddedDTO.getMerchantReceipt() != null) {
                result.setMerchantReceipt((createReceiptFromBackendTransactionReceiptDTO(embeddedDTO.getMerchantReceipt())));
            }
            if (embeddedDTO.getCustomerReceipt() != null) {
                result.setCustomerReceipt(createReceiptFromBackendTransactionReceiptDTO(embeddedDTO.getCustomerReceipt()));
            }
        }

        return result;
    }

    /**
     * The session identifier comes from the outer response data's identifier, not from the
     * transaction DTO.
     */
    public synchronized Transaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO backendTransactionDTO) {
        DefaultTransaction result = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransactionDTO.getTransaction());
        result.setSessionIdentifier(backendTransactionDTO.getIdentifier());
        return result;
    }

    /**
     * Builds receipt maps keyed by the value of each receipt's identifier line, then attaches to
     * each transaction the receipt whose key equals the transaction identifier. Transactions
     * without a match keep no receipt.
     */
    public synchronized List<Transaction> createTransactionListFromBackendTransactionListDTO(List<BackendTransactionDTO> backendTransactions, BackendTransactionResponseEmbeddedListsDTO backendTransactionResponseEmbeddedListsDTO) {
        Map<String, Receipt> merchantReceipts = null;
        Map<String, Receipt> customerReceipts = null;
        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt() != null) {
            merchantReceipts = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt().size());
            for (BackendTransactionReceiptDTO backendReceipt : backendTransactionResponseEmbeddedListsDTO.getMerchantReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendReceipt);
                // Each receipt must have an identifier item, which
                // createReceiptFromBackendTransactionReceiptDTO adds with "" as the value when it
                // is missing. Two receipts with the same identifier value leave only the later one
                // in the map.
                merchantReceipts.put(receipt.getIdentifier().getValue(), receipt);
            }
        }
        if (backendTransactionResponseEmbeddedListsDTO != null && backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt() != null) {
            customerReceipts = new HashMap<>(backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt().size());
            for (BackendTransactionReceiptDTO backendReceipt : backendTransactionResponseEmbeddedListsDTO.getCustomerReceipt()) {
                Receipt receipt = createReceiptFromBackendTransactionReceiptDTO(backendReceipt);
                customerReceipts.put(receipt.getIdentifier().getValue(), receipt);
            }
        }

        // The transaction list must be non-null. The result keeps the input order.
        List<Transaction> result = new ArrayList<Transaction>(backendTransactions.size());
        for (BackendTransactionDTO backendTransaction : backendTransactions) {
            DefaultTransaction transaction = (DefaultTransaction) createTransactionFromBackendTransactionDTO(backendTransaction);
            // For example, a transaction with identifier "tx1" gets the merchant receipt whose
            // identifier line value is "tx1".
            if (merchantReceipts != null && merchantReceipts.containsKey(transaction.getIdentifier())) {
                transaction.setMerchantReceipt(merchantReceipts.get(transaction.getIdentifier()));
            }
            if (customerReceipts != null && customerReceipts.containsKey(transaction.getIdentifier())) {
                transaction.setCustomerReceipt(customerReceipts.get(transaction.getIdentifier()));
            }
            result.add(transaction);
        }
        return result;
    }

    /**
     * Copies the parameters into a registration DTO, with the currency as an ISO code and the type
     * as a table string, and then sets the mode from the provider mode.
     */
    public synchronized BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransactionParameters(ProviderMode providerMode, TransactionParameters transactionParameters) {
        BackendTransactionRegistrationDTO transactionRegistration = new BackendTransactionRegistrationDTO();
        transactionRegistration.setAmount(transactionParameters.getAmount());
        transactionRegistration.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        transactionRegistration.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        // Uses the transaction type table, so for example CHARGE is sent as "CHARGE".
        transactionRegistration.setType(transactionTypeLookupTable.a(transactionParameters.getType()));
        transactionRegistration.setAutoCapture(transactionParameters.isAutoCapture());
        transactionRegistration.setReferencedTransactionIdentifier(transactionParameters.getReferencedTransactionIdentifier());
        transactionRegistration.setSubject(transactionParameters.getSubject());
        transactionRegistration.setStatementDescriptor(transactionParameters.getStatementDescriptor());
        transactionRegistration.setDetails(createTransactionDetailsDTOFromTransactionParameters(transactionParameters));

        // LIVE and LIVE_FIXED both send "LIVE"; every other mode, null included, sends "TEST".
        transactionRegistration.setMode(providerMode == ProviderMode.LIVE || providerMode == ProviderMode.LIVE_FIXED ? ProviderMode.LIVE.name() : ProviderMode.TEST.name());
        return transactionRegistration;
    }


    /**
     * Several wire strings differ from the constant names, for example INITIALIZED_AT_SERVER is
     * registered as "INITIALIZED_SERVER".
     */
    public synchronized String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes statusDetailsCode) {
        return transactionStatusDetailsCodesLookupTable.a(statusDetailsCode);
    }

    /**
     * Reads the status-details table from the string side, for example for the code of a backend
     * statusDetails block.
     */
    public synchronized TransactionStatusDetailsCodes createTransactionStatusDetailsCodesFromString(String statusDetailsCode) {
        return transactionStatusDetailsCodesLookupTable.b(statusDetailsCode);
    }

    /**
     * Passes the resolved code, the description and the developer description to the constructor.
     * Callers reach it only when the description is non-null.
     */
    public synchronized DefaultTransactionStatusDetails createTransactionStatusDetailsFromDTO(BackendStatusDetailsDTO backendStatusDetails) {
        DefaultTransactionStatusDetails result = new DefaultTransactionStatusDetails(createTransactionStatusDetailsCodesFromString(backendStatusDetails.getCode()),
                backendStatusDetails.getDescription(), backendStatusDetails.getDeveloperDescription());
        return result;
    }

    /**
     * Also used for the internal type override, where null input is expected and handled by the
     * caller.
     */
    public TransactionType createTransactionTypeFromString(String transactionTypeString) {
        return transactionTypeLookupTable.b(transactionTypeString);
    }

    /**
     * Serializes a type using the five strings registered in initTransactionTypeLookupTable.
     */
    public String createTransactionTypeString(TransactionType transactionType) {
        return transactionTypeLookupTable.a(transactionType);
    }

    /**
     * Matching ignores case, so "device_performs_check" also gives DEVICE_PERFORMS_CHECK. Null and
     * any other string give UNKNOWN, never null.
     */
    public synchronized WhitelistAccessory.UpdateStatus createUpdateStatusFromString(String updateStatusString) {
        WhitelistAccessory.UpdateStatus updateStatus = null;
        if (updateStatusString == null) {
            updateStatus = WhitelistAccessory.UpdateStatus.UNKNOWN;
        } else {
            if ("INVALID".equalsIgnoreCase(updateStatusString)) {
                updateStatus = WhitelistAccessory.UpdateStatus.INVALID;
            } else if ("DEVICE_PERFORMS_CHECK".equalsIgnoreCase(updateStatusString)) {
                updateStatus = WhitelistAccessory.UpdateStatus.DEVICE_PERFORMS_CHECK;
            } else if ("OK".equalsIgnoreCase(updateStatusString)) {
                updateStatus = WhitelistAccessory.UpdateStatus.OK;
            } else {
                updateStatus = WhitelistAccessory.UpdateStatus.UNKNOWN;
            }
        }

        return updateStatus;
    }

    /**
     * Builds the void or finalize request: an optional reason, plus a transaction stub carrying
     * only receipt details and payment details. The cast requires a DefaultTransaction.
     */
    public synchronized BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOFromTransaction(Transaction transaction, boolean temporary) {
        BackendVoidFinalizeTransactionPayloadDTO backendVoidFinalizeTransactionPayload = new BackendVoidFinalizeTransactionPayloadDTO();

        // Only temporary requests carry a reason, taken from the transaction's status-details
        // code, so that code must be set in this case.
        if (temporary) {
            backendVoidFinalizeTransactionPayload.setReason(createTransactionStatusDetailsCodeString(transaction.getStatusDetails().getCode()));
        }

        backendVoidFinalizeTransactionPayload.setTransaction(new BackendTransactionDTO());
        backendVoidFinalizeTransactionPayload.getTransaction().setReceiptDetails(createBackendReceiptDetailsDTO(((DefaultTransaction)transaction).getReceiptDetails()));
        backendVoidFinalizeTransactionPayload.getTransaction().setPaymentDetails(createBackendPaymentDetailsDTO(transaction.getPaymentDetails(), temporary));

        return backendVoidFinalizeTransactionPayload;
    }

    /**
     * Converts each whitelisted reader into a WhitelistAccessory, in input order: model, counter
     * and statuses, plus optional software, configuration and firmware requirements and terminal
     * ids. Each reader must have non-null details.
     */
    public synchronized Set<WhitelistAccessory> createWhiteListAccessoriesFromBackendWhitelistReadersDTO(List<BackendWhiteListReaderDTO> backendWhiteListReaders) {
        Set<WhitelistAccessory> result = new LinkedHashSet<>();
        for (BackendWhiteListReaderDTO backendWhiteListReader : backendWhiteListReaders) {
            String identifier = backendWhiteListReader.getIdentifier();
            String status = backendWhiteListReader.getStatus();
            AccessoryType accessoryType = createAccessoryTypeFromString(backendWhiteListReader.getModel());

            BackendWhiteListReaderDetailsDTO backendWhiteListReaderDetails = backendWhiteListReader.getDetails();
            String serialNo = backendWhiteListReaderDetails.getSerialNo();
            String transactionCounterString = backendWhiteListReaderDetails.getTransactionCounter();

            // The fifth constructor argument is passed as null, and the transaction counter is
            // passed as the raw string.
            WhitelistAccessory whitelistAccessory = new WhitelistAccessory(serialNo, status, identifier, accessoryType, null, transactionCounterString);

            // Software requires a version before anything is read; files are optional.
            // Configuration and firmware below require files instead, and accept a null version.
            if (backendWhiteListReaderDetails.getRequiredSoftware() != null && backendWhiteListReaderDetails.getRequiredSoftware().getVersion() != null){
                whitelistAccessory.setSoftwareVersion(backendWhiteListReaderDetails.getRequiredSoftware().getVersion());
                if (backendWhiteListReaderDetails.getRequiredSoftware().getFiles() != null) {
                    List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = createWhiteListAccessoryRequirementsFromBackendDTO(backendWhiteListReaderDetails.getRequiredSoftware().getFiles());
                    if (whitelistAccessoryRequirements != null) {
                        for (WhitelistAccessoryRequirement requirement : whitelistAccessoryRequirements) {
                            whitelistAccessory.addSoftwareRequirement(requirement);
                        }
                    }
                }
            }

            // The configuration version is copied as given, null included, whenever a
            // configuration file map exists.
            if (backendWhiteListReaderDetails.getRequiredConfiguration() != null && backendWhiteListReaderDetails.getRequiredConfiguration().getFiles() != null) {
                whitelistAccessory.setConfigurationVersion(backendWhiteListReaderDetails.getRequiredConfiguration().getVersion());
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = createWhiteListAccessoryRequirementsFromBackendDTO(backendWhiteListReaderDetails.getRequiredConfiguration().getFiles());
                if (whitelistAccessoryRequirements != null) {
                    for (WhitelistAccessoryRequirement requirement : whitelistAccessoryRequirements) {
                        whitelistAccessory.addConfigRequirement(requirement);
                    }
                }
            }

            // Same condition as configuration: a firmware entry with files but no version sets a
            // null firmware version.
            if (backendWhiteListReaderDetails.getRequiredFirmware() != null && backendWhiteListReaderDetails.getRequiredFirmware().getFiles() != null) {
                whitelistAccessory.setFirmwareVersion(backendWhiteListReaderDetails.getRequiredFirmware().getVersion());
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = createWhiteListAccessoryRequirementsFromBackendDTO(backendWhiteListReaderDetails.getRequiredFirmware().getFiles());
                if (whitelistAccessoryRequirements != null) {
                    for (WhitelistAccessoryRequirement requirement : whitelistAccessoryRequirements) {
                        whitelistAccessory.addFirmwareRequirement(requirement);
                    }
                }
            }

            // Scheme keys are resolved through createPaymentDetailsSchemeFromString, so an unknown
            // key becomes a null map key after a warning.
            if (backendWhiteListReaderDetails.getTerminalIds() != null) {
                Map<PaymentDetailsScheme, String> paymentDetailsSchemeStringMap = new HashMap<>();

                for (Map.Entry<String, String> entry : backendWhiteListReaderDetails.getTerminalIds().entrySet()) {
                    paymentDetailsSchemeStringMap.put(createPaymentDetailsSchemeFromString(entry.getKey()), entry.getValue());
                }
                whitelistAccessory.setTerminalIds(paymentDetailsSchemeStringMap);
            }

            // These three parsers fall back to UNKNOWN or to an empty set, so the status fields
            // and the required encryptions are always set, even when the backend omits them.
            whitelistAccessory.setEncryptionStatus(createEncryptionStatusFromString(backendWhiteListReaderDetails.getEncryptionStatus()));

            whitelistAccessory.setUpdateStatus(createUpdateStatusFromString(backendWhiteListReaderDetails.getUpdateStatus()));

            whitelistAccessory.setRequiredEncryption(createRequiredEncryptionsFromStrings(backendWhiteListReaderDetails.getRequiredEncryption()));

            result.add(whitelistAccessory);
        }
        return result;
    }

    /**
     * Creates one requirement per map entry, named by the entry key. Data and signature are
     * decoded from Base64 to bytes, and the MD5 and SHA-256 digests are converted from Base64 to
     * hex text.
     */
    public synchronized List<WhitelistAccessoryRequirement> createWhiteListAccessoryRequirementsFromBackendDTO(Map<String, BackendWhiteListReaderRequiredEntitiesFileDTO> files) {
        List<WhitelistAccessoryRequirement> results = new ArrayList<>();
        for (Map.Entry<String, BackendWhiteListReaderRequiredEntitiesFileDTO> fileEntry : files.entrySet()) {
            WhitelistAccessoryRequirement requirement = new WhitelistAccessoryRequirement(fileEntry.getKey());
            requirement.setData(Helper.decodeBase64AsBytes(fileEntry.getValue().getData()));

            // The digest is stored only when decoding returns bytes, so a missing digest leaves
            // the requirement field unset.
            byte[] md5Bytes = Helper.decodeBase64AsBytes(fileEntry.getValue().getMd5());
            if (md5Bytes != null) {
                requirement.setMd5(ByteHelper.toHexShortString(md5Bytes));
            }

            byte[] sha256Bytes = Helper.decodeBase64AsBytes(fileEntry.getValue().getSha256());
            if (sha256Bytes != null) {
                requirement.setSha256(ByteHelper.toHexShortString(sha256Bytes));
            }
            requirement.setSignature(Helper.decodeBase64AsBytes(fileEntry.getValue().getSignature()));
            requirement.setVersion(fileEntry.getValue().getVersion());
            results.add(requirement);
        }

        return results;
    }

    /**
     * Registers eight accessory types, UNKNOWN included, with strings equal to their constant
     * names. Types not registered here have no string in this table, which is why MOCK readers
     * send their details type instead.
     */
    void initAccessoryTypeLookupTable() {
        accessoryTypeLookupTable = new b<>();
        accessoryTypeLookupTable.a(AccessoryType.UNKNOWN, "UNKNOWN");
        accessoryTypeLookupTable.a(AccessoryType.MIURA_SHUTTLE, "MIURA_SHUTTLE");
        accessoryTypeLookupTable.a(AccessoryType.MIURA_M007, "MIURA_M007");
        accessoryTypeLookupTable.a(AccessoryType.MIURA_M010, "MIURA_M010");
        accessoryTypeLookupTable.a(AccessoryType.VERIFONE_E105, "VERIFONE_E105");
        accessoryTypeLookupTable.a(AccessoryType.VERIFONE_E355, "VERIFONE_E355");
        accessoryTypeLookupTable.a(AccessoryType.BBPOS_CHIPPER, "BBPOS_CHIPPER");
        accessoryTypeLookupTable.a(AccessoryType.BBPOS_WISEPAD, "BBPOS_WISEPAD");
    }

    /**
     * Five constants use their own names; CUSTOMER_DEVICE is registered as "SHOPPER_DEVICE". The
     * detailed table registers "CUSTOMER_DEVICE" for the matching detailed constant.
     */
    void initPaymentDetailsCostumerVerificationLookupTable() {
        paymentDetailsCustomerVerificationLookupTable = new b<>();
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.UNKNOWN, "UNKNOWN");
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.NONE, "NONE");
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.SIGNATURE, "SIGNATURE");
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.PIN, "PIN");
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE, "PIN_AND_SIGNATURE");
        paymentDetailsCustomerVerificationLookupTable.a(PaymentDetailsCustomerVerification.CUSTOMER_DEVICE, "SHOPPER_DEVICE");
    }

    /**
     * Registers three fallback reasons. UNKNOWN is registered too, but the magstripe path never
     * sends it.
     */
    void initPaymentDetailsFallbackReasonLookupTable() {
        paymentDetailsFallbackReasonLookupTable = new b<>();
        paymentDetailsFallbackReasonLookupTable.a(PaymentDetailsFallbackReason.UNKNOWN, "UNKNOWN");
        paymentDetailsFallbackReasonLookupTable.a(PaymentDetailsFallbackReason.CARD_ERROR, "CARD_ERROR");
        paymentDetailsFallbackReasonLookupTable.a(PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION, "CARD_NO_MATCHING_APPLICATION");
    }

    /**
     * The two magnetic-stripe constants use the short wire forms "MAGSTRIPE" and
     * "MAGSTRIPE_AS_FALLBACK"; the others match their names.
     */
    void initPaymentDetailsSourceLookupTable() {
        paymentDetailsSourceLookupTable = new b<>();
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.UNKNOWN, "UNKNOWN");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.ICC, "ICC");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.MAGNETIC_STRIPE, "MAGSTRIPE");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK, "MAGSTRIPE_AS_FALLBACK");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.MANUAL, "MANUAL");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.NFC_ICC, "NFC_ICC");
        paymentDetailsSourceLookupTable.a(PaymentDetailsSource.NFC_MAGSTRIPE, "NFC_MAGSTRIPE");
    }

    /**
     * Receipt keys use camel case on the wire. Most mirror the constant name, but
     * CLEARING_DETAILS_MERCHANT_IDENTIFIER is registered as "ClearingDetailsMerchantId".
     */
    void initReceiptLineItemKeyLookupTable() {
        receiptLineItemKeyLookupTable = new b<ReceiptLineItemKey, String>();
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.RECEIPT_TYPE, "ReceiptType");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.TRANSACTION_TYPE, "TransactionType");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.SUBJECT, "Subject");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.IDENTIFIER, "Identifier");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, "AmountAndCurrency");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.DATE, "Date");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.TIME, "Time");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.STATUS_TEXT, "StatusText");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.STATUS, "Status");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, "PaymentDetailsSchemeOrLabel");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, "PaymentDetailsMaskedAccount");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_SOURCE, "PaymentDetailsSource");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_EMV_APPLICATION_ID, "PaymentDetailsEMVApplicationID");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER, "PaymentDetailsAccountSequenceNumber");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION, "PaymentDetailsCustomerVerification");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.CLEARING_DETAILS_TRANSACTION_IDENTIFIER, "ClearingDetailsTransactionIdentifier");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER, "ClearingDetailsOriginalTransactionIdentifier");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.CLEARING_DETAILS_AUTHORIZATION_CODE, "ClearingDetailsAuthorizationCode");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, "ClearingDetailsMerchantId");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.CLEARING_DETAILS_TERMINAL_ID, "ClearingDetailsTerminalId");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, "MerchantDetailsPublicName");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, "MerchantDetailsAddress");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, "MerchantDetailsZip");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, "MerchantDetailsCity");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, "MerchantDetailsCountry");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, "MerchantDetailsContact");
        receiptLineItemKeyLookupTable.a(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION, "MerchantDetailsAdditionalInformation");
    }

    /**
     * Registers the four refund statuses with strings equal to their names;
     * createRefundDetailsFromDTO looks up the status string here directly.
     */
    void initRefundDetailsStatusLookupTable() {
        refundDetailsStatusStringLookupTable = new b<>();
        refundDetailsStatusStringLookupTable.a(RefundDetailsStatus.NON_REFUNDABLE, "NON_REFUNDABLE");
        refundDetailsStatusStringLookupTable.a(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL, "REFUNDABLE_PARTIAL_AND_FULL");
        refundDetailsStatusStringLookupTable.a(RefundDetailsStatus.REFUNDABLE_FULL_ONLY, "REFUNDABLE_FULL_ONLY");
        refundDetailsStatusStringLookupTable.a(RefundDetailsStatus.REFUNDED, "REFUNDED");
    }

    /**
     * Registers the three refund processes. createRefundDetailsProcesses drops any string that
     * does not resolve here.
     */
    void initRefundProcessLookupTable() {
        refundDetailsProcessLookupTable = new b<>();
        refundDetailsProcessLookupTable.a(RefundDetailsProcess.ANY_CARD, "ANY_CARD");
        refundDetailsProcessLookupTable.a(RefundDetailsProcess.WITHOUT_CARD, "WITHOUT_CARD");
        refundDetailsProcessLookupTable.a(RefundDetailsProcess.SAME_CARD, "SAME_CARD");
    }

    /**
     * Registers the four refund transaction codes read from a refund's typeDetails.
     */
    void initRefundTransactionCodeLookupTable() {
        refundTransactionCodeLookupTable = new b<>();
        refundTransactionCodeLookupTable.a(RefundTransactionCode.UNKNOWN, "UNKNOWN");
        refundTransactionCodeLookupTable.a(RefundTransactionCode.PARTIAL_CAPTURE, "PARTIAL_CAPTURE");
        refundTransactionCodeLookupTable.a(RefundTransactionCode.REFUND_AFTER_CLEARING, "REFUND_AFTER_CLEARING");
        refundTransactionCodeLookupTable.a(RefundTransactionCode.REFUND_BEFORE_CLEARING, "REFUND_BEFORE_CLEARING");
    }

    /**
     * Wire strings often reorder or shorten the constant names, for example
     * DECLINED_INVALID_TERMINAL_CONFIGURATION as "DECLINED_INVALID_TERMINAL_CONFIG" and
     * DECLINED_INVALID_SESSION_EXPIRED as "DECLINED_SESSION_EXPIRED". Always copy the wire string
     * exactly when adding codes.
     */
    void initTransactionStatusDetailsCodesLookupTable() {
        transactionStatusDetailsCodesLookupTable = new b<>();
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.NONE, "NONE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.INITIALIZED_AT_SERVER, "INITIALIZED_SERVER");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR, "INITIALIZED_PROCESSOR");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT, "INITIALIZED_TRANSACTION_REPLACED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.PENDING_WAITING_FOR_PROCESSOR, "PENDING_WAITING_FOR_PROCESSOR");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION, "PENDING_WAITING_FOR_FINALIZATION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.APPROVED, "APPROVED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED, "DECLINED_CARD_OR_TERMINAL_DECLINED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR, "DECLINED_PROCESSOR");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_TERMINAL_SOFTWARE, "DECLINED_INVALID_TERMINAL_SOFTWARE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_TERMINAL_CONFIGURATION, "DECLINED_INVALID_TERMINAL_CONFIG");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_TERMINAL, "DECLINED_INVALID_TERMINAL");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_SESSION_EXPIRED, "DECLINED_SESSION_EXPIRED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PIN_WRONG, "DECLINED_PIN_WRONG");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PIN_WRONG_TOO_OFTEN, "DECLINED_PIN_WRONG_TOO_OFTEN");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_EXPIRED, "DECLINED_CARD_EXPIRED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_INVALID_SCHEME, "DECLINED_CARD_INVALID_SCHEME");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_INVALID_PAN, "DECLINED_CARD_INVALID_PAN");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_STOLEN, "DECLINED_CARD_STOLEN");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_USE_ORIGINAL, "DECLINED_CARD_USE_ORIGINAL");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_EXCEEDS_WITHDRAWAL_COUNT_LIMIT, "DECLINED_PROCESSOR_EXCEEDS_WITHDRAWAL_COUNT_LIMIT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_INCONSISTENT_STATE, "DECLINED_PROCESSOR_INCONSISTENT_STATE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_UNCAPTURED_CHARGES_NOT_SUPPORTED, "DECLINED_PROCESSOR_UNCAPTURED_CHARGES_NOT_SUPPORTED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_MALFORMED_REQUEST, "DECLINED_MALFORMED_REQUEST");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_MANIPULATION_SUSPECTED, "DECLINED_MANIPULATION_SUSPECTED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_BLOCKED, "DECLINED_CARD_BLOCKED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INSUFFICIENT_FUNDS, "DECLINED_INSUFFICIENT_FUNDS");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_TRANSACTION_FREQUENCY_EXCEEDED, "DECLINED_TRANSACTION_FREQUENCY_EXCEEDED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_CARD_LOST, "DECLINED_CARD_LOST");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_SCHEME, "DECLINED_INVALID_SCHEME");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_AMOUNT, "DECLINED_INVALID_AMOUNT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_CONFIGURATION, "DECLINED_INVALID_CONFIGURATION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_DUPLICATE_TRANSACTION, "DECLINED_DUPLICATE_TRANSACTION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_INVALID_WORKFLOW, "DECLINED_INVALID_WORKFLOW");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_CARD_EXPIRED, "DECLINED_PROCESSOR_CARD_EXPIRED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_REFUND_NOT_POSSIBLE, "DECLINED_PROCESSOR_REFUND_NOT_POSSIBLE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_PROCESSOR_TEMPORARILY_BLACKLISTED, "DECLINED_PROCESSOR_TEMPORARILY_BLACKLISTED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.DECLINED_AMOUNT_EXCEEDS_LIMIT, "DECLINED_AMOUNT_EXCEEDS_LIMIT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD, "ABORTED_SHOPPER_REMOVED_CARD");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED, "ABORTED_SHOPPER_ABORTED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, "ABORTED_MERCHANT_ABORTED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT, "ABORTED_PRESENT_CARD_TIMED_OUT");
        // The ERROR_INVALID_PROCESSOR_* constants put PROCESSOR first on the wire, for example
        // "ERROR_PROCESSOR_INVALID_FORMAT".
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_FORMAT, "ERROR_PROCESSOR_INVALID_FORMAT");

        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS, "ERROR_PROCESSOR_INVALID_STATUS");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_MISSING_PROCESSOR_SESSION, "ERROR_PROCESSOR_MISSING_SESSION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_SESSION, "ERROR_PROCESSOR_INVALID_SESSION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_NONCE, "ERROR_PROCESSOR_INVALID_NONCE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR, "ERROR_PROCESSOR_CONNECTION_ERROR");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_UNRESOLVED, "ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_UNRESOLVED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_RESOLVED, "ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_RESOLVED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED, "ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS, "ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_INVALID_CONFIGURATION, "ERROR_PROCESSOR_INVALID_CONFIGURATION");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_MALFORMED_REQUEST, "ERROR_PROCESSOR_MALFORMED_REQUEST");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_TRANSACTION_ALREADY_IN_PROGRESS, "ERROR_PROCESSOR_TRANSACTION_ALREADY_IN_PROGRESS");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE, "ERROR_PROCESSOR_CONNECTION_NO_RESPONSE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, "ERROR_TERMINAL_ERROR");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_TERMINAL_TIMEOUT, "ERROR_TERMINAL_TIMEOUT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, "ERROR_SERVER_INVALID_RESPONSE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, "ERROR_SERVER_UNAVAILABLE");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT, "ERROR_SERVER_TIMEOUT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_AUTHENTICATION_FAILED, "ERROR_SERVER_AUTHENTICATION_FAILED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_PINNING_FAILED, "ERROR_SERVER_PINNING_FAILED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_DEACTIVATED, "ERROR_SERVER_ACCESSORY_DEACTIVATED");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT, "ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_SESSION_TIMEOUT, "ERROR_SESSION_TIMEOUT");
        transactionStatusDetailsCodesLookupTable.a(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE, "ERROR_APPROVED_OFFLINE");
    }


    /**
     * Registers the seven transaction statuses with strings equal to their names. Both
     * transactions and refund transactions resolve their status through this table.
     */
    void initTransactionStatusLookupTable() {
        transactionStatusLookupTable = new b<>();
        transactionStatusLookupTable.a(TransactionStatus.UNKNOWN, "UNKNOWN");
        transactionStatusLookupTable.a(TransactionStatus.INITIALIZED, "INITIALIZED");
        transactionStatusLookupTable.a(TransactionStatus.PENDING, "PENDING");
        transactionStatusLookupTable.a(TransactionStatus.APPROVED, "APPROVED");
        transactionStatusLookupTable.a(TransactionStatus.DECLINED, "DECLINED");
        transactionStatusLookupTable.a(TransactionStatus.ERROR, "ERROR");
        transactionStatusLookupTable.a(TransactionStatus.ABORTED, "ABORTED");
    }

    /**
     * Registers five transaction types. Both registration payloads and the internal type override
     * depend on this table.
     */
    void initTransactionTypeLookupTable() {
        transactionTypeLookupTable = new b<>();
        transactionTypeLookupTable.a(TransactionType.UNKNOWN, "UNKNOWN");
        transactionTypeLookupTable.a(TransactionType.CHARGE, "CHARGE");
        transactionTypeLookupTable.a(TransactionType.REFUND, "REFUND");
        transactionTypeLookupTable.a(TransactionType.PREAUTHORIZE, "PREAUTHORIZE");
        transactionTypeLookupTable.a(TransactionType.CREDIT, "CREDIT");
    }

}

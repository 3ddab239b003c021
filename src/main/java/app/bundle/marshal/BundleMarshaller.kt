/*
 * Converts transaction actions to and from PersistableBundle messages, and turns reply bundles
 * back into domain objects. Outbound, marshal first writes the action's own fields into one fresh
 * bundle: amount, scheme and POS reference, or a request id. It then adds a value chosen by the
 * action id. writeOptions adds transaction options either at the root or in a nested options
 * section, depending on the marshal version. Inbound, toResult dispatches on the action id, and
 * readResult picks a reader by action type, building lists from readTransaction and readBatch.
 * Most readers log parse failures and return null, while readAmount throws InvalidBundleException.
 */
package app.bundle.marshal

import android.os.PersistableBundle
import android.util.Log
import app.client.core.RequestOptionsImpl
import app.client.core.ClientImpl
import app.client.core.RequestFailure
import app.client.core.ActionContext
import app.client.core.ActionRequest
import app.client.request.ActionMarshaller
import app.client.request.BundleParser
import app.sdk.client.core.marshal.EnumParser
import app.sdk.client.core.marshal.MarshalVersions
import app.domain.BatchImpl
import app.domain.LoyaltyIdImpl
import app.domain.StoreImpl
import app.domain.ReceiptIdImpl
import app.sdk.client.core.model.TerminalInfo
import app.domain.TransactionImpl
import app.domain.ReceiptKeysKt
import app.sdk.common.ipc.protocol.ActionIds
import app.sdk.common.ipc.protocol.RequestSections
import app.sdk.common.ipc.protocol.ResultKeys
import app.activity.tasks.ActivityTask
import app.bundle.message.Resolution
import app.bundle.message.Bundles
import app.bundle.message.InvalidBundleException
import app.bundle.message.Version
import app.bundle.message.ChunkDetails
import app.bundle.message.ChunkedOutput
import app.bundle.message.Destination
import app.sdk.common.ipc.protocol.keys.ActionIdKeys
import app.sdk.common.ipc.protocol.keys.AmountKeys
import app.sdk.common.ipc.protocol.keys.BatchKeys
import app.sdk.common.ipc.protocol.keys.CardKeys
import app.sdk.common.ipc.protocol.keys.PagingKeys
import app.sdk.common.ipc.protocol.keys.ReceiptKeys
import app.sdk.common.ipc.protocol.keys.SchemeInfoKeys
import app.sdk.common.ipc.protocol.keys.SchemeKeys
import app.sdk.common.ipc.protocol.keys.TransactionKeys
import app.sdk.common.ipc.protocol.request.RequestKeys
import app.log.SoftLog
import io.renbeza.client.Action
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import java.util.Currency
import java.util.Locale

/**
 * Has no fields besides the client and the optional log, so calls share no state.
 */
internal class BundleMarshaller(override val client: ClientImpl, override val log: SoftLog?) : ActionMarshaller<TransactionAction<*>> {

    /** Marshall request id. */
    fun putRequestId(value: String?, output: PersistableBundle, mode: Version): PersistableBundle? {
        // A null id writes nothing and returns null.
        if (value == null)
            return null
        // The id is stored in output. Callers in this class ignore the returned bundle.
        return PersistableBundle().also { Bundles.put(output, RequestKeys.requestId, value) }
    }

    /** Read amount details. */
    fun readAmount(input: PersistableBundle?, mode: Version): Amount {
        // Unlike the other readers, empty or null input is an error here, raised without a key
        // name.
        if (input == null || input.isEmpty) throw InvalidBundleException(mode, input, null, null)
        try {
            // The value and the currency code must both be present; requireBoth returns them as a
            // pair.
            val (value, currency) = Bundles.requireBoth(input, AmountKeys.value, AmountKeys.currency, mode)
            return Amount(value, Currency.getInstance(currency))
        } catch (error: Throwable) {
            throw InvalidBundleException(mode, input, null, error)
        }
    }

    /** Read transaction result. */
    fun readTransaction(input: PersistableBundle?, mode: Version, extras: PersistableBundle?): Transaction? {
        // An absent or empty section means no transaction rather than an error.
        if (input == null || input.isEmpty) return null
        try {
            val requestId = Bundles.get(input, TransactionKeys.requestId)
            val posReferenceNumber = Bundles.get(input, TransactionKeys.posReferenceNumber)
            val id = Bundles.get(input, TransactionKeys.id)
            // A missing batch number becomes "0". A present one is upper-cased with Locale.US, so
            // "b12" becomes "B12" whatever the device locale is.
            val batchNumber = Bundles.get(input, TransactionKeys.batchNumber)?.uppercase(Locale.US) ?: "0"
            val batchType = BatchType.Types.of(Bundles.get(input, TransactionKeys.batchType))
            // The sequence number is required and parsed in base 10. Text such as "12a" throws
            // NumberFormatException, which the catch below logs before returning null.
            val sequenceNumber = Bundles.require(input, TransactionKeys.sequenceNumber, mode).toLong(10)
            val timestamp = Bundles.require(input, TransactionKeys.timestamp, mode)
            // Type, state and CVM are all required strings converted by EnumParser; any parse
            // failure ends in the catch below.
            val type = EnumParser.parse(TransactionType::class.java, Bundles.require(input, TransactionKeys.type, mode))
            val state = EnumParser.parse(TransactionState::class.java, Bundles.require(input, TransactionKeys.state, mode))
            val cvm = EnumParser.parse(TransactionCvm::class.java, Bundles.require(input, TransactionKeys.cvm, mode))
            val cardDataKey = TransactionKeys.cardData
            // Credentials are required. When they are missing, the exception names the card data
            // key.
            val cardData = BundleParser.parseCredentials(Bundles.get(input, cardDataKey), mode)
                ?: throw InvalidBundleException(mode, input, cardDataKey.key, null)
            // readAmount throws when the amount section is absent or empty, so such a transaction
            // is logged and dropped.
            val amount = readAmount(Bundles.get(input, TransactionKeys.amount), mode)
            val merchant = BundleParser.parseMerchant(Bundles.get(input, TransactionKeys.merchant), mode)
            val reference = Bundles.get(input, TransactionKeys.reference)
            // Card and scheme info readers log and return null on bad input instead of throwing,
            // so a malformed card section leaves card null and the transaction is still built.
            val card = readCard(Bundles.get(input, TransactionKeys.card), mode)
            val schemeInfo = readSchemeInfo(Bundles.get(input, TransactionKeys.schemeInfo), mode)
            // The scheme is taken from the card first, then the scheme info, and last the
            // top-level scheme key.
            val scheme = card?.scheme ?: schemeInfo?.scheme
                ?: BundleParser.parseScheme(Bundles.get(input, TransactionKeys.scheme), mode)
            // Extras inside the transaction take precedence over the extras passed by the caller.
            val transactionExtras = Bundles.get(input, TransactionKeys.extras) ?: extras
            // A receipt is read only when a request id is present. The merchant and scheme info
            // parsed above are passed along so the receipt can fall back on them.
            val receipt = if (requestId == null) null else readTerminal(
                Bundles.get(input, TransactionKeys.receipt),
                mode,
                requestId,
                merchant,
                schemeInfo,
                transactionExtras
            )
            // The terminal id falls back to the receipt's "TERM" entry.
            val terminalId = Bundles.get(input, TransactionKeys.terminalId) ?: receipt?.get("TERM")
            // Processing limits are required. When they are missing, the failure names the
            // processing key.
            val processing = BundleParser.parseLimits(Bundles.get(input, TransactionKeys.processing), mode)
                ?: throw InvalidBundleException(mode, input, TransactionKeys.processing.key, null)
            // The STAN comes from the bundle first, then from the receipt's "STAN" entry, and
            // otherwise defaults to "000000".
            val stan = Bundles.get(input, TransactionKeys.stan) ?: receipt?.get("STAN") ?: "000000"
            // Arguments are positional, so their order must match the TransactionImpl constructor.
            // The merchant falls back to the one the receipt carries.
            return TransactionImpl(
                processing,
                requestId,
                posReferenceNumber,
                terminalId,
                batchNumber,
                batchType,
                stan,
                sequenceNumber,
                reference,
                merchant ?: receipt?.merchant,
                cardData,
                id,
                timestamp,
                card,
                schemeInfo,
                scheme,
                type,
                state,
                amount,
                cvm,
                receipt,
                transactionExtras
            )
        } catch (error: Throwable) {
            // Every failure above, including InvalidBundleException from a required key, is logged
            // with the input and the error. It then falls through to return null.
            log?.write(
                Log.ERROR,
                error,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                input,
                error
            )
        }
        return null
    }

    /** Read batch details. */
    fun readBatch(input: PersistableBundle?, mode: Version): Batch? {
        // An empty section yields no batch.
        if (input == null || input.isEmpty) return null
        try {
            // Number, date and currency are required, and the number is upper-cased with
            // Locale.US. The batch type is read under the transaction batch type key.
            return BatchImpl(
                Bundles.require(input, BatchKeys.number, mode).uppercase(Locale.US),
                BatchType.Types.of(Bundles.get(input, TransactionKeys.batchType)),
                Bundles.require(input, BatchKeys.date, mode),
                Currency.getInstance(Bundles.require(input, BatchKeys.currency, mode))
            )
        } catch (error: Throwable) {
            log?.write(
                Log.ERROR,
                error,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                input,
                error
            )
        }
        return null
    }

    /** Read card details. */
    fun readCard(input: PersistableBundle?, mode: Version): LoyaltyIdImpl? {
        if (input == null || input.isEmpty) return null
        try {
            // A card without a readable scheme fails, and the failure is reported against the
            // scheme id key. The label and the card data are required too.
            val scheme = BundleParser.parseScheme(input, mode)
                ?: throw InvalidBundleException(mode, input, SchemeKeys.id?.key, null)
            // Credentials are required. This failure names no key.
            val cardData = BundleParser.parseCredentials(input, mode)
                ?: throw InvalidBundleException(mode, input, null, null)
            // The application id and the label are required; a missing one is logged and gives
            // null.
            return LoyaltyIdImpl(
                Bundles.require(input, CardKeys.applicationId, mode),
                scheme,
                Bundles.require(input, CardKeys.label, mode),
                cardData
            )
        } catch (error: Throwable) {
            log?.write(
                Log.ERROR,
                error,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                input,
                error
            )
        }
        return null
    }

    /** Read scheme details. */
    fun readSchemeInfo(input: PersistableBundle?, mode: Version): ReceiptIdImpl? {
        if (input == null || input.isEmpty) return null
        try {
            // A scheme is required. The failure is reported against the scheme id key.
            val scheme = BundleParser.parseScheme(input, mode)
                ?: throw InvalidBundleException(mode, input, SchemeKeys.id?.key, null)
            // The scheme info id is required.
            return ReceiptIdImpl(Bundles.require(input, SchemeInfoKeys.id, mode), scheme)
        } catch (error: Throwable) {
            log?.write(
                Log.ERROR,
                error,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                input,
                error
            )
        }
        return null
    }

    /** Read terminal receipt. */
    fun readTerminal(
        input: PersistableBundle?,
        mode: Version,
        requestId: String?,
        merchant: StoreImpl?,
        schemeInfo: ReceiptIdImpl?,
        extras: PersistableBundle?
    ): TerminalInfo? {
        if (input == null || input.isEmpty) return null
        try {
            // The locale is required, as a BCP 47 tag such as "de-AT".
            val locale = Locale.forLanguageTag(Bundles.require(input, ReceiptKeys.locale, mode))
            // The receipt's own scheme key wins; otherwise the scheme from the given scheme info
            // is used.
            val scheme = BundleParser.parseScheme(Bundles.get(input, ReceiptKeys.scheme), mode) ?: schemeInfo?.scheme
            var receiptSchemeInfo = schemeInfo
            // Without scheme info from the caller, it is built from the receipt's own id and
            // scheme, and only when both exist.
            if (schemeInfo == null) {
                val schemeInfoId = Bundles.get(input, SchemeInfoKeys.id)
                receiptSchemeInfo = if (schemeInfoId != null && scheme != null) ReceiptIdImpl(schemeInfoId, scheme) else null
            }
            // The merchant must come from the caller or from the receipt. Otherwise the failure
            // names the merchant key and is logged.
            val receiptMerchant = merchant ?: BundleParser.parseMerchant(Bundles.get(input, ReceiptKeys.merchant), mode)
                ?: throw InvalidBundleException(mode, input, ReceiptKeys.merchant?.key, null)

            // Each field f maps to the pair read from the keys "f.name" and "f.value". Either part
            // may be null.
            val map = HashMap<String, Pair<String?, String?>>()
            for (field in Receipt.Keys.fields) {
                val name = Bundles.getString(input, "$field.name")
                val value = Bundles.getString(input, "$field.value")
                map[field] = Pair(name, value)
            }
            // Store identifier fields are added after the receipt fields, so a field name in both
            // lists keeps the store identifier pair.
            for (field in ReceiptKeysKt.storeIdentifierKeys(Receipt.Keys)) {
                val name = Bundles.getString(input, "$field.name")
                val value = Bundles.getString(input, "$field.value")
                map[field] = Pair(name, value)
            }
            // Extras from the caller take precedence over the receipt's own.
            return TerminalInfo(
                requestId,
                locale,
                receiptMerchant,
                scheme,
                receiptSchemeInfo,
                map,
                extras ?: Bundles.get(input, TransactionKeys.extras)
            )
        } catch (error: Throwable) {
            log?.write(
                Log.ERROR,
                error,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                input,
                error
            )
        }
        return null
    }

    /** Marshall pos reference number. */
    fun writePosReferenceNumber(value: String?, output: PersistableBundle, mode: Version): PersistableBundle? {
        // A null reference writes nothing and returns null.
        if (value == null)
            return null
        // The reference is stored in output; marshal ignores the returned bundle.
        return PersistableBundle().also { Bundles.put(output, TransactionKeys.posReferenceNumber, value) }
    }

    /** Marshall amount details. */
    fun writeAmount(value: Amount?, output: PersistableBundle, mode: Version): PersistableBundle? {
        if (value == null)
            return null
        return PersistableBundle().also {
            // The amount is written as its value plus the ISO currency code, the two keys
            // readAmount requires.
            Bundles.put(output, AmountKeys.value, value.value)
            Bundles.put(output, AmountKeys.currency, value.currency.currencyCode)
        }
    }

    /** Marshall available scheme. */
    fun writeScheme(value: Scheme?, output: PersistableBundle, mode: Version): PersistableBundle? {
        if (value == null)
            return null
        return PersistableBundle().also {
            // Writes the scheme id and name into output. Callers pass null to leave the scheme
            // out.
            Bundles.put(output, SchemeKeys.id, value.id)
            Bundles.put(output, SchemeKeys.name, value.name)
        }
    }

    /** Marshall transaction options. */
    override fun writeOptions(
        requestId: String?,
        request: ActionRequest?,
        options: RequestOptionsImpl?,
        status: ActivityTask?,
        output: PersistableBundle,
        mode: Version
    ): PersistableBundle {
        // The base implementation writes the common options into output first.
        super.writeOptions(requestId, request, options, status, output, mode)
        // Only TransactionOptions add fields. For any other options, output stays as the base call
        // left it.
        val transactionOptions = options as? TransactionOptions
        // An options section already written by the base call is reused.
        var optionsBundle = Bundles.get(output, RequestSections.options)
        if (transactionOptions != null) {
            if (optionsBundle == null) {
                optionsBundle = PersistableBundle()
            }
            // older modes keep the options in the root bundle
            if (mode < MarshalVersions.NESTED_OPTIONS) {
                optionsBundle = output
            }
            // The locale is written as a language tag such as "en-US". The batch type and receipt
            // setting are written as their toString text.
            Bundles.put(optionsBundle, RequestKeys.cardHolderLocale, transactionOptions.cardHolderLocale?.toLanguageTag())
            Bundles.put(optionsBundle, RequestKeys.amountIsoCodes, transactionOptions.amountIsoCodes)
            Bundles.put(optionsBundle, RequestKeys.batchType, transactionOptions.batchType?.toString())
            Bundles.put(optionsBundle, RequestKeys.receipt, transactionOptions.receipt?.toString())
            Bundles.put(optionsBundle, RequestKeys.appTitle, transactionOptions.appTitle)
            Bundles.put(optionsBundle, RequestKeys.appText, transactionOptions.appText)
            // A section made here is attached to the output.
            if (optionsBundle !== output) {
                Bundles.put(output, RequestSections.options, optionsBundle)
            }
        }
        return output
    }

    override fun writeOptions(
        requestId: String?,
        request: ActionRequest?,
        options: RequestOptionsImpl?,
        status: ActivityTask?,
        mode: Version
    ): PersistableBundle {
        // Same as above, with a new empty bundle as output.
        return writeOptions(requestId, request, options, status, PersistableBundle(), mode)
    }

    override fun marshal(actionId: Resolution, session: Destination?, pending: ActionContext<*>, value: Any?, mode: Version): PersistableBundle {
        // Holds the value; the confirmation branch below may replace null with false.
        var data = value
        val bundle = PersistableBundle()
        // The cast throws ClassCastException when the pending action is not a TransactionAction.
        when (val action = pending.action as TransactionAction<*>) {
            is PaymentTransaction -> {
                // Payments and refunds write the same three fields.
                writeAmount(action.amount, bundle, mode)
                writeScheme(action.scheme, bundle, mode)
                writePosReferenceNumber(action.posReferenceNumber, bundle, mode)
            }

            is RefundTransaction -> {
                writeAmount(action.amount, bundle, mode)
                writeScheme(action.scheme, bundle, mode)
                writePosReferenceNumber(action.posReferenceNumber, bundle, mode)
            }

            is LoyaltyTransaction -> {
                writeAmount(action.amount, bundle, mode)
                // NO_SCHEME is passed as null, so a loyalty request without a scheme carries no
                // scheme keys.
                writeScheme(if (action.scheme == Scheme.NO_SCHEME) null else action.scheme, bundle, mode)
                writePosReferenceNumber(action.posReferenceNumber, bundle, mode)
            }

            is CancellationTransaction -> {
                var requestId = action.requestId
                if (requestId == null) {
                    // the request id of the cancelled action comes with the pending result
                    val result = pending.extra
                    // A failure stored as the pending result is raised instead of cancelling.
                    if (result is RequestFailure) {
                        result.raiseFailureException()
                    }
                    // The cast throws ClassCastException when the result is not a String. A null
                    // result passes, and putRequestId then writes nothing.
                    requestId = String::class.java.cast(result)
                }
                putRequestId(requestId, bundle, mode)
            }

            is GetTransaction -> putRequestId(action.requestId, bundle, mode)

            is GetReceipt -> putRequestId(action.requestId, bundle, mode)

            is GetBatches -> Unit

            is GetTransactions -> {
                val origin = action.origin
                if (origin != null) {
                    // The origin is written by name under the result value key, and the batch
                    // number under the batch number key. Either may be absent.
                    PersistableBundle().also { Bundles.put(bundle, ResultKeys.value, origin.name) }
                }
                val batchNumber = action.batchNumber
                if (batchNumber != null) {
                    PersistableBundle().also { Bundles.put(bundle, BatchKeys.number, batchNumber) }
                }
            }

            else -> RequestFailure(
                code = 310,
                detailedCode = 100,
                failureMessage = "!marshall: $this (${BundleMarshaller::class.qualifiedName})"
            ).raiseFailureException()
        }

        // This second pass adds values to the same bundle, so the action fields written above stay
        // in place.
        when (actionId) {
            // A value that is not an Amount goes in as null, and nothing is added.
            ActionIds.CARD -> writeAmount(value as? Amount, bundle, mode)

            // The action id is written as its major and minor parts.
            ActionIds.REQUEST, ActionIds.STATUS -> {
                val id = value as? Resolution
                if (id != null) {
                    PersistableBundle().also {
                        Bundles.put(bundle, ActionIdKeys.major, id.major)
                        Bundles.put(bundle, ActionIdKeys.minor, id.minor)
                    }
                }
            }

            ActionIds.CONFIRMATION, ActionIds.FINAL_CONFIRMATION -> {
                // Confirmation steps always carry a value. For example, a null value becomes
                // false, and the bundle holds value=false.
                if (value == null) {
                    data = false
                }
                if (data != null) {
                    PersistableBundle().also { Bundles.put(bundle, ResultKeys.value, data) }
                }
            }
        }
        return bundle
    }

    override fun toResult(
        actionId: Resolution,
        session: Destination?,
        action: Action<*>,
        input: PersistableBundle?,
        failure: RequestFailure?,
        extras: PersistableBundle?,
        mode: Version
    ): Any? {
        // The cast throws ClassCastException for a non-transaction action.
        val transactionAction = action as TransactionAction<*>
        when (actionId) {
            // The request step returns the request id. With null input it falls through to the
            // null at the end.
            ActionIds.REQUEST -> if (input != null) return Bundles.get(input, RequestKeys.requestId)

            // A card is required. A null, empty or unreadable card section throws, naming the
            // application id key.
            ActionIds.CARD -> return readCard(input, mode)
                ?: throw InvalidBundleException(mode, input, CardKeys.applicationId?.key, null)

            ActionIds.CONFIRMATION -> {
                // A failure is returned as the result, not thrown.
                if (failure != null) return failure
                if (input != null) return Bundles.get(input, ResultKeys.value)
            }

            else -> {
                // Only the final confirmation returns its failure. Every other action id,
                // including STATUS, goes to readResult even when a failure is present.
                if (actionId == ActionIds.FINAL_CONFIRMATION && failure != null) return failure
                return readResult(transactionAction, session, extras, mode, input)
            }
        }
        // Reached by the request and confirmation steps when input is null.
        return null
    }

    /** Read the final result of a transaction action. */
    fun readResult(
        action: TransactionAction<*>,
        session: Destination?,
        extras: PersistableBundle?,
        mode: Version,
        input: PersistableBundle?
    ): Any? {
        // Payments, refunds, loyalty and single-transaction lookups skip this block and are read
        // as one transaction at the end.
        if (action !is PaymentTransaction && action !is RefundTransaction
            && action !is LoyaltyTransaction && action !is GetTransaction
        ) {
            if (action is GetReceipt) {
                // No merchant or scheme info is given, so the receipt must hold its own merchant.
                return readTerminal(input, mode, action.requestId, null, null, extras)
            }
            if (action is GetTransactions) {
                val result: Any?
                if (input != null) {
                    // The count is the Int stored under the key made from 115. Otherwise it is the
                    // number of keys in the bundle.
                    val size = Bundles.getTyped(input, 115.toString(), Int::class.java, null) ?: input.size()
                    val transactions = ArrayList<Transaction>(size)
                    // Indexes 0 through size inclusive are tried; for example, size 3 tries 0, 1,
                    // 2 and 3. An entry that reads as null is left out.
                    for (index in 0..size) {
                        try {
                            val transaction = readTransaction(Bundles.getAt(input, index), mode, extras)
                            if (transaction != null) {
                                transactions.add(transaction)
                            }
                        } catch (ignored: Throwable) {
                            // entries that fail to parse are skipped
                        }
                    }
                    val page = Bundles.get(input, PagingKeys.page)
                    val info: ChunkDetails?
                    if (page != null) {
                        // A missing count counts as 0. When last is absent, it is derived: count
                        // 50 with total 50 gives true, and a missing total gives false.
                        val count = Bundles.get(input, PagingKeys.count) ?: 0
                        val total = Bundles.get(input, PagingKeys.total)
                        val last = Bundles.get(input, PagingKeys.last) ?: (total != null && count >= total)
                        val partial = Bundles.get(input, PagingKeys.partial) ?: false
                        info = ChunkDetails(page, count, total, partial, last)
                    } else {
                        info = null
                    }
                    // A page key makes the result a ChunkedOutput, even when it holds no entries. Without
                    // one, a non-empty plain list is returned.
                    result = if (info != null) {
                        ChunkedOutput(transactions, info)
                    } else if (transactions.isNotEmpty()) {
                        transactions
                    } else {
                        null
                    }
                } else {
                    result = null
                }
                // Null input, or no page key and no entries, yields an empty list, never null.
                return result ?: ArrayList<Transaction>(0)
            }
            if (action is GetBatches) {
                val result: Any?
                if (input != null) {
                    // Batches are counted, read and paged the same way as the transactions above,
                    // with readBatch per entry.
                    val size = Bundles.getTyped(input, 115.toString(), Int::class.java, null) ?: input.size()
                    val batches = ArrayList<Batch>(size)
                    for (index in 0..size) {
                        try {
                            val batch = readBatch(Bundles.getAt(input, index), mode)
                            if (batch != null) {
                                batches.add(batch)
                            }
                        } catch (ignored: Throwable) {
                            // entries that fail to parse are skipped
                        }
                    }
                    val page = Bundles.get(input, PagingKeys.page)
                    val info: ChunkDetails?
                    if (page != null) {
                        val count = Bundles.get(input, PagingKeys.count) ?: 0
                        val total = Bundles.get(input, PagingKeys.total)
                        val last = Bundles.get(input, PagingKeys.last) ?: (total != null && count >= total)
                        val partial = Bundles.get(input, PagingKeys.partial) ?: false
                        info = ChunkDetails(page, count, total, partial, last)
                    } else {
                        info = null
                    }
                    result = if (info != null) {
                        ChunkedOutput(batches, info)
                    } else if (batches.isNotEmpty()) {
                        batches
                    } else {
                        null
                    }
                } else {
                    result = null
                }
                // As with transactions, the batch result is never null.
                return result ?: ArrayList<Batch>(0)
            }
            // A cancellation falls through and is read as a transaction. Any other type raises a
            // failure with code 310 and detail 100.
            if (action !is CancellationTransaction) {
                RequestFailure(
                    code = 310,
                    detailedCode = 100,
                    failureMessage = "!unmarshall: $action (${action::class.qualifiedName})"
                ).raiseFailureException()
            }
        }
        // readTransaction returns null for empty input or on a logged parse failure.
        return readTransaction(input, mode, extras)
    }
}

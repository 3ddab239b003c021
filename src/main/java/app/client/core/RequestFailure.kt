/*
 * Describes a failed request: a code and optional detailed code, the tier of origin, a client
 * version, a message, an optional cause and an attached value. It converts to a FailureException,
 * JSON, text or a bundle. The nested FailureFactory, shared through the static FACTORY field, maps
 * any throwable to a failure with a fixed code for each exception kind, then stamps the
 * destination and request code onto the result. The text and JSON forms are built by the factory
 * on first use and then kept.
 */
package app.client.core

import android.os.PersistableBundle
import android.os.RemoteException
import app.bundle.message.Destination
import app.bundle.message.DelayedException
import app.bundle.message.InvalidBundleException
import app.bundle.message.MessageException
import app.bundle.message.UnroutableException
import app.component.resolve.BundleBuilder
import app.util.Describer
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.notAvailable
import java.util.Objects
import kotlin.LazyThreadSafetyMode.PUBLICATION

class RequestFailure(
    val requestName: String? = null,
    var request: Destination? = null,
    override var requestCode: Long? = null,
    override val code: Int = 1,
    override val detailedCode: Int? = null,
    var flags: Int = 0,
    override val origin: Tier = Tier.LOCAL,
    override val version: String? = getClientVersion(),
    failureMessage: String? = null,
    override val error: Throwable? = null
) : Failure {

    override val requestId: String?
        get() = request?.name

    /**
     * When the root cause from FailureUtil is another failure with a known version that differs
     * from this one, both are joined. A root version A and our version B give "A | B". Otherwise
     * the result is just our version.
     */
    override val fullVersion by lazy(PUBLICATION) {
        val root = FailureUtil.rootCause(this)
        if (root != this && root != null && !root.version.notAvailable() && root.version != version) {
            "${root.version} | $version"
        } else {
            version
        }
    }

    /**
     * Computed once at construction, so a request assigned later, as wrap does, never appears in
     * it. A null or blank message falls back to formatOrigin; for example, code 470, detailed code
     * 5020, no request and a LOCAL origin give "LOCAL:470-5020" when the tier prints as its name.
     */
    override val message =
        if (!failureMessage.isNullOrBlank()) failureMessage
        else FACTORY.formatOrigin(request, null, requestName, code, detailedCode, origin)

    /**
     * Free-form attachment that get(Class) reads back; equality and hashing ignore it.
     */
    override var value: Any? = null

    override fun immutable() = true

    /**
     * Cached on first use. Later changes to request, requestCode, flags or value do not show in
     * the description or JSON.
     */
    private val descriptionLazy: String by lazy(PUBLICATION) { FACTORY.describe(this) }

    private val jsonLazy: String by lazy(PUBLICATION) { FACTORY.toJsonString(this) }

    /**
     * Keeps the first exception built, so later calls return that instance even when they pass a
     * different matching request or null.
     */
    private var cachedException: FailureException? = null

    override fun asFailureException(): FailureException = asFailureException(null)

    override fun asFailureException(request: Request?): FailureException {
        // the given request is not the one this failure belongs to
        if (requestId != null && request != null && requestId != request.id) {
            // The check runs only when both ids are present. On a mismatch, a new failure with
            // code 320 and detailed code 120 is wrapped, with the foreign request id as its
            // message, and it is not cached.
            val mismatch = IllegalArgumentException(request.id)
            return FailureException(
                null,
                RequestFailure(code = 320, detailedCode = 120, failureMessage = mismatch.message, error = mismatch)
            )
        }
        cachedException?.let { return it }
        // If the cause is already an exception wrapping this very failure, it is reused rather
        // than wrapped again.
        return (if (error is FailureException && error.failure === this) error
        else FailureException(request, this)).also { cachedException = it }
    }

    override fun raiseFailureException(request: Request?): Nothing = throw asFailureException(request)

    override fun equals(other: Any?): Boolean {
        if (other !is RequestFailure) return false
        if (other === this) return true
        // Equality ignores message, flags, value and error.
        return request == other.request
                && requestCode == other.requestCode
                && code == other.code
                && detailedCode == other.detailedCode
                && origin === other.origin
                && version == other.version
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> get(c: Class<R>): R? = if (c.isInstance(value)) value as R else null

    override fun hashCode() =
        Objects.hash(requestCode, requestId, code, detailedCode, origin, version)

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, detail: Int?, text: String?): T? = when (type) {
        OutputTypes.JSON -> jsonLazy as T
        OutputTypes.STRING -> descriptionLazy as T
        // The short form leaves out message, origin and version, and shows codes as
        // "code/detailed", such as "470/5030", or as the code alone.
        OutputTypes.SHORT_STRING -> Describer.describe(
            this, "Failure", null, requestCode, requestId, when {
                detailedCode == null -> code
                else -> "$code/$detailedCode"
            }, verbose = true
        ) as T
        OutputTypes.BUNDLE -> FACTORY.toBundle(this) as T
        else -> parseOutput(type, this, detail, text)
    }

    override fun toString() = descriptionLazy

    /**
     * Comparison uses equals, so a distinct failure with the same request, codes, origin and
     * version also matches. A FailureException is unwrapped to its failure and checked again.
     */
    fun isSameFailure(other: Any?): Boolean {
        return when {
            other == null -> false
            other == this -> true
            other !is RequestFailure && other is FailureException -> isSameFailure(other.failure)
            else -> false
        }
    }

    class FailureFactory {
        /**
         * Only an ActionRequest supplies a destination; any other request contributes just its
         * request code.
         */
        fun create(throwable: Any?, request: Request?): RequestFailure =
            wrap(throwable, (request as? ActionRequest)?.destination, request?.requestCode)

        fun wrap(throwable: Any?, request: Destination? = null, requestCode: Long? = null): RequestFailure {
            // Branches are tried in order, so a throwable that fits several types takes the first
            // one listed. Existing failures are reused, not copied, so the assignments below
            // change them in place.
            val result = when (throwable) {
                is RequestFailure -> throwable
                is FailureException -> throwable.failure as RequestFailure
                is DelayedException -> RequestFailure(
                    error = throwable,
                    code = 600,
                    origin = when {
                        // A recoverable delayed error is tagged REMOTE and any other LOCAL; either
                        // way the code is 600.
                        throwable.recoverable -> Tier.REMOTE
                        else -> Tier.LOCAL
                    },
                    failureMessage = throwable.message
                )
                is UnroutableException -> RequestFailure(
                    error = throwable,
                    code = 470,
                    detailedCode = 5020,
                    origin = when {
                        // Unroutable errors get 470/5020, with the same recoverable-to-REMOTE
                        // rule.
                        throwable.recoverable -> Tier.REMOTE
                        else -> Tier.LOCAL
                    },
                    failureMessage = throwable.message
                )
                is InvalidBundleException -> RequestFailure(
                    error = throwable,
                    code = 470,
                    detailedCode = 5030,
                    origin = Tier.REMOTE,
                    failureMessage = throwable.message
                )
                is MessageException -> RequestFailure(
                    error = throwable,
                    code = 470,
                    origin = when {
                        // Other message errors keep code 470 with no detailed code. Further down,
                        // a plain Exception gets code 1, and non-exceptions, including null, get a
                        // default failure.
                        throwable.recoverable -> Tier.REMOTE
                        else -> Tier.LOCAL
                    },
                    failureMessage = throwable.message
                )
                is RemoteException -> RequestFailure(
                    error = throwable,
                    code = 450,
                    origin = Tier.REMOTE,
                    failureMessage = throwable.message
                )
                is Exception -> RequestFailure(error = throwable, code = 1, failureMessage = throwable.message)
                else -> RequestFailure()
            }

            // Both fields are always overwritten, so passing null clears a request or code that a
            // reused failure already had.
            result.request = request
            result.requestCode = requestCode

            return result
        }

        fun toBundle(failure: Failure): PersistableBundle {
            // Set to null when it equals version, so the extra entry carries only a combined
            // root-and-own version.
            val fullVersion = failure.fullVersion.takeIf { it != failure.version }
            // A FailureException cause is not stored as error. Instead, its failure is nested as a
            // bundle built by this same method, recursing down the chain.
            return BundleBuilder()
                .putValue("requestId", failure.requestId)
                .putValue("requestCode", failure.requestCode)
                .putValue("version", failure.version)
                .putValue("fullVersion", fullVersion)
                .putValue("code", failure.code)
                .putValue("detailedCode", failure.detailedCode)
                .putValue("message", failure.message)
                .putValue("origin", failure.origin)
                .putValue("value", failure.value)
                .putValue("error", failure.error.takeUnless { it is FailureException })
                .putValue("failure", (failure.error as? FailureException)?.failure?.let(::toBundle))
                .bundle
        }

        fun describe(f: RequestFailure): String {
            // The request name is added only when it differs from the request id, ignoring case.
            val requestName =
                if (f.requestId != null && f.requestName != null && !f.requestId.equals(f.requestName, ignoreCase = true)) f.requestName
                else null

            return Describer.describe(
                f, "Failure", null,
                f.requestCode,
                f.requestId,
                requestName,
                when {
                    f.detailedCode == null -> f.code
                    else -> "${f.code}/${f.detailedCode}"
                },
                f.message,
                f.flags,
                f.origin,
                f.fullVersion,
                f.value,
                verbose = true
            )
        }

        /**
         * Builds "origin:code[-detailed][ request[:requestCode]][ name]". A detailed code equal to
         * the code is dropped, and the name is skipped when it matches the request name, ignoring
         * case. For example, code 470, detailed code 5030, no request and origin REMOTE give
         * "REMOTE:470-5030".
         */
        fun formatOrigin(
            request: Destination?,
            requestCode: Long?,
            requestName: String?,
            code: Int,
            detailedCode: Int?,
            origin: Tier
        ) = code.let { if (detailedCode != null && code != detailedCode) "$it-$detailedCode" else "$it" }
            .let { if (request != null) "$it${if (requestCode == null) " " + request else " $request:$requestCode"}" else it }
            .let { if (requestName != null && !requestName.equals(request?.name, ignoreCase = true)) "$it $requestName" else it }
            .let { "$origin:$it" }

        fun toJsonString(failure: Failure): String {
            // Same fields as toBundle, but a null fullVersion, value, error or nested failure is
            // left out entirely. The nested failure is inserted as raw JSON without quotes.
            val fullVersion = failure.fullVersion.takeIf { it != failure.version }
            return StringBuilder()
                .jsonField("requestId", failure.requestId, "{")
                .jsonField("requestCode", failure.requestCode)
                .jsonField("version", failure.version)
                .jsonField("fullVersion", fullVersion, includeNull = false)
                .jsonField("code", failure.code)
                .jsonField("detailedCode", failure.detailedCode)
                .jsonField("message", failure.message)
                .jsonField("origin", failure.origin)
                .jsonField("value", failure.value, includeNull = false)
                .jsonField("error", failure.error.takeUnless { it is FailureException }, includeNull = false)
                .jsonField(
                    "failure",
                    (failure.error as? FailureException)?.failure?.let(::toJsonString),
                    quote = false,
                    includeNull = false
                )
                .append('}')
                .toString()
        }
    }

    companion object {
        /**
         * JvmField turns this into a static field that Java callers can read directly.
         */
        @JvmField
        val FACTORY = FailureFactory()
    }
}

/*
 * Converts request failures to and from persistable bundles. fromBundle reads tier, code, detail,
 * flags, reason and an optional subject into a first failure. It then maps that failure's code and
 * detail to a new code and offset, which go into a second failure that it returns. The second
 * failure has the opposite origin and keeps the first failure as its error. toBundle writes a
 * failure's code, detail, reason, subject, tier and name. Both methods take an optional log, which
 * is used to report read errors.
 */
package app.client.request

import android.os.PersistableBundle
import android.util.Log
import app.client.core.ClientDescriptor
import app.client.core.DescriptorUtil
import app.client.core.RequestFailure
import app.log.SoftLog
import app.activity.tasks.ConfigKeys
import app.activity.tasks.PrefKeys.DestinationKeys
import app.activity.tasks.FailureKeys
import app.bundle.message.Destination
import app.bundle.message.Resolution
import app.bundle.message.MessageUtils
import app.bundle.message.ChunkDetails
import app.bundle.message.Version
import app.bundle.message.get
import app.bundle.message.set
import io.renbeza.client.OutputUtil
import io.renbeza.client.Tier

interface ResultMapper {

    val log: SoftLog?

    fun fromBundle(
        descriptor: ClientDescriptor?,
        mediaType: Resolution?,
        bundle: PersistableBundle?,
        version: Version?
    ): RequestFailure? {
        val log = this.log
        // A null or empty bundle returns null without logging. Any throwable raised while reading
        // is reported and also ends in null.
        if (bundle != null && !bundle.isEmpty) try {
            // Any tier value other than LOCAL's name, including a missing one, is read as REMOTE.
            val failureTier = if (bundle[FailureKeys.tierKey] == Tier.LOCAL.name) {
                Tier.LOCAL
            } else {
                Tier.REMOTE
            }
            val failureName = bundle[FailureKeys.nameKey]
            // A missing code defaults to 450 and a missing flag value defaults to 0.
            val failureCode = bundle[FailureKeys.codeKey] ?: 450
            val failureOffset = bundle[FailureKeys.detailKey]
            val failureFlags = bundle[FailureKeys.flagKey] ?: 0
            val failureReason = bundle[FailureKeys.reasonKey]
            val failureSubject = bundle[FailureKeys.subjectKey]?.let { subject ->
                val subjectType = subject[DestinationKeys.resolutionKey]?.let { MessageUtils.toId(it) }
                val name = subject[DestinationKeys.nameKey]
                // The alias falls back to the name. The subject is built only when a name is
                // present; otherwise it is null.
                val id = subject[DestinationKeys.aliasKey] ?: name
                val timestamp = subject[DestinationKeys.timestampKey]
                val rank = subject[DestinationKeys.rankKey]
                if (name != null && id != null) {
                    val usage = subject[DestinationKeys.scopeKey]?.let { extras ->
                        extras[ConfigKeys.UsageKeys.valueKey]?.let { value ->
                            val used = extras[ConfigKeys.UsageKeys.usedKey] ?: 0
                            val limit = extras[ConfigKeys.UsageKeys.limitKey]
                            // without an explicit flag, the usage counts as exhausted once the limit is reached
                            val exhausted = extras[ConfigKeys.UsageKeys.exhaustedKey]
                                ?: (limit != null && used >= limit)
                            // Usage details exist only when the scope carries a value. A missing
                            // used count defaults to 0 and a missing enabled flag defaults to
                            // false.
                            val enabled = extras[ConfigKeys.UsageKeys.enabledKey] ?: false
                            ChunkDetails(value, used, limit, enabled, exhausted)
                        }
                    }
                    Destination(subjectType, name, id, rank, usage, timestamp)
                } else {
                    null
                }
            }

            val failure = RequestFailure(
                requestName = failureName,
                request = failureSubject,
                code = failureCode,
                detailedCode = failureOffset,
                flags = failureFlags,
                origin = failureTier,
                version = when {
                    // A local failure is labelled with the descriptor's short string, or "N/A"
                    // without a descriptor. A remote failure is labelled with
                    // DescriptorUtil.describe().
                    failureTier.local -> descriptor?.let { OutputUtil.toShortString(it) } ?: "N/A"
                    else -> DescriptorUtil.describe()
                },
                failureMessage = failureReason,
            )
            val count = bundle[FailureKeys.countKey]

            // Picks the new code and offset from the first failure. For example, code 110 with
            // detail 60 gives (430, 60), and code 490 with detail 501 gives (490, 78).
            val (code, offset) = when (failure.code) {
                110 -> (when (failure.detailedCode) {
                    60, 61 -> 430
                    590 -> 410
                    else -> 420
                }) to failure.detailedCode
                490 -> 490 to (if (failure.detailedCode == 501) 78 else 77)
                // Details 550 to 552 map to code 500 with offsets 410 to 430. Any other detail
                // falls back to 460, with the stored count as the offset.
                450 -> (when (failure.detailedCode) {
                    550 -> 410
                    551 -> 420
                    552 -> 430
                    else -> null
                })?.let { 500 to it } ?: (460 to count)
                500, 510 -> 550 to failure.code
                600 -> 600 to failure.detailedCode
                100 -> 120 to failure.code
                101 -> 300 to failure.code
                200 -> 200 to failure.code
                481 -> 410 to failure.code
                else -> when (count) {
                    -700 -> 700 to failure.code
                    -900 -> 900 to failure.code
                    -100 -> 310 to failure.code
                    -200 -> 450 to failure.code
                    else -> 460 to count
                }
            }

            // A message containing "runtime invalid", in any case, forces code 420 whatever the
            // table chose.
            val mappedCode = if (failure.message.contains("runtime invalid", ignoreCase = true)) 420 else code

            return RequestFailure(
                code = mappedCode,
                detailedCode = offset,
                flags = failure.flags,
                failureMessage = when {
                    // A 460 message that already names the original code is kept. Otherwise the
                    // codes are appended, so "timeout" with code 110 and detail 60 becomes
                    // "timeout (110-60)".
                    mappedCode == 460 && failure.message.contains("${failure.code}") -> failure.message
                    else -> "${failure.message} (${failure.code}-${failure.detailedCode})"
                },
                error = failure.asFailureException(null),
                origin = when {
                    // The origin is flipped: a failure read as LOCAL is returned as REMOTE, and
                    // any other origin is returned as LOCAL.
                    failure.origin == Tier.LOCAL -> Tier.REMOTE
                    else -> Tier.LOCAL
                },
                version = when {
                    failure.origin == Tier.LOCAL -> DescriptorUtil.describe()
                    else -> failure.version
                }
            )
        } catch (t: Throwable) {
            // The error is only reported to the log, never rethrown, so the caller sees null.
            log?.report(
                Log.ERROR,
                t,
                "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                bundle,
                t
            )
        }
        return null
    }

    fun toBundle(failure: RequestFailure?, version: Version?): PersistableBundle? {
        var bundle: PersistableBundle? = null
        // A null failure gives a null bundle, which RequestBuilder drops from its map.
        if (failure != null) {
            bundle = PersistableBundle()
            bundle[FailureKeys.codeKey] = failure.code
            bundle[FailureKeys.detailKey] = failure.detailedCode
            bundle[FailureKeys.reasonKey] = failure.message
            bundle[FailureKeys.subjectKey] = failure.request?.let { subject ->
                PersistableBundle().apply {
                    // Packs the resolution into one integer, so major 2 and minor 5 give 517.
                    this[DestinationKeys.resolutionKey] = subject.resolution?.let { it.major shl 8 or it.minor }
                    this[DestinationKeys.nameKey] = subject.name
                    this[DestinationKeys.aliasKey] = subject.alias
                    this[DestinationKeys.scopeKey] = MessageUtils.toBundle(subject.scope, version)
                    this[DestinationKeys.timestampKey] = subject.timestamp
                    this[DestinationKeys.rankKey] = subject.rank
                }
            }
            bundle[FailureKeys.tierKey] = failure.origin.name
            bundle[FailureKeys.nameKey] = failure.requestName
        }
        return bundle
    }
}

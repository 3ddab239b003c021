package app.bundle.message

import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.util.Named

/**
 * Builds, converts and tracks [RequestMessage] instances across [Version]s.
 */
interface BundleSession: Named, Iterable<Version> {
    /** Options of this session. */
    val options: RouterOptions

    /** [Version] instances of this session. */
    val versions: List<Version>

    /** Builds a [RequestMessage] from [request] with the given [extras], [version] and [component]. */
    fun startRequest(
        request: RequestMessage,
        extras: Map<BundleKey<PersistableBundle>, PersistableBundle>?,
        version: Version?,
        component: String,
    ): RequestMessage

    /** Builds a [RequestMessage] for [resolution] with the given [extras], [version] and [component]. */
    fun startWithResolution(
        resolution: Resolution,
        extras: Map<BundleKey<PersistableBundle>, PersistableBundle>?,
        version: Version?,
        component: String,
    ): RequestMessage?

    /** Converts a [message] to a [RequestMessage]. */
    fun parseMessage(message: Message): RequestMessage

    /** Creates a message with the specified [request] payload to requester's [messenger]. */
    fun toMessage(request: RequestMessage, messenger: Messenger): Message

    /**
     * Removes the given [version].
     * @param [version] [Version] to remove.
     */
    fun removeVersion(version: Version): Unit

    /** Returns the current [Version]. */
    fun currentVersion(): Version

    /**
     * A const val, so callers inline 0 at compile time instead of reading it.
     */
    companion object {
        const val INITIAL_VALUE = 0
    }
}

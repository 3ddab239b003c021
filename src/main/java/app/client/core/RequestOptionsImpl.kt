/*
 * Keeps one request's options behind a lock level that only ever rises, so the options can be
 * frozen in two stages. Each mutable option synchronizes on the instance, and each setter goes
 * through guard with its own level: 0 for options fixed once the request is processed, and 1 for
 * options that may still change after that. lock raises the level, and lockAndCopy can then hand
 * out a fresh copy filled by copyTo. Level 2 marks the whole object as disposed and immutable.
 * toOutput chooses among the bundle, JSON and string forms, each of which writes only a subset of
 * the options.
 */
package app.client.core

import android.content.ComponentName
import android.os.Handler
import android.os.PersistableBundle
import app.bundle.message.Destination
import app.component.resolve.BundleBuilder
import app.util.Disposable
import app.util.describe
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RequestOptions
import java.util.Locale
import kotlin.ranges.coerceAtLeast

open class RequestOptionsImpl(val source: Destination) : RequestOptions, Disposable {

    /**
     * The id comes from the destination's name, is fixed at construction and is never guarded.
     */
    override val requestId: String = source.name

    // lock level: a setter only applies while the level is at most its own
    private var requestState = 0

    /**
     * Only level 2 counts as disposed; after lock(1) the object is still live and its level-1
     * options stay writable.
     */
    override val disposed: Boolean
        get() = requestState == 2

    final override fun immutable(): Boolean {
        return synchronized(this) { requestState == 2 }
    }

    override var activityToResume: ComponentName? = null
        get() = synchronized(this) { field }
        set(value) = guard(0, value, field) { field = value }

    /**
     * This is a level-1 option, so it can still be set after lock(1) and is frozen only by
     * lock(2).
     */
    override var resumedDeadline: Long? = null
        get() = synchronized(this) { field }
        set(value) = guard(1, value, field) { field = value }

    /**
     * Backing field for resumed, guarded at level 0; it starts as false, not null.
     */
    private var stateResumed: Boolean? = false

    override var appLocale: Locale? = null
        get() = synchronized(this) { field }
        set(value) = guard(1, value, field) { field = value }

    override var posData: PersistableBundle? = null
        get() = synchronized(this) { field }
        set(value) = guard(1, value, field) { field = value }

    /**
     * Alias of posData, so both names read and write the same bundle under the same level-1 guard.
     */
    override var appData: PersistableBundle?
        get() = posData
        set(value) {
            posData = value
        }

    override var token: String? = null
        get() = synchronized(this) { field }
        set(value) = guard(0, value, field) { field = value }

    override var compatibility: ClientCompatibility? = null
        get() = synchronized(this) { field }
        set(value) = guard(0, value, field) { field = value?.coerceAtLeast(ClientCompatibility.PARTIAL) }

    override var processingUpdates: Boolean? = null
        get() = synchronized(this) { field }
        set(value) = guard(0, value, field) { field = value }


    /**
     * This instance is locked first, so any copy is taken from already-frozen values; the copy
     * starts at level 0 and stays writable. With copy false, the caller gets this locked instance
     * back.
     */
    open fun lockAndCopy(state: Int, copy: Boolean = false): RequestOptionsImpl {
        lock(state)
        return if (copy) copyTo(RequestOptionsImpl(source)) else this
    }

    /**
     * Only non-null options are copied, so a null here leaves d's value alone; processingUpdates
     * is the exception and is copied even when null. The handler in thread is not copied. All
     * writes pass d's guards, so copying into a locked d fails wherever a differing value meets a
     * level d has passed.
     */
    open fun copyTo(d: RequestOptionsImpl): RequestOptionsImpl {
        activityToResume?.let { d.guard(0, it, d.activityToResume) {d.activityToResume = it} }
        resumedDeadline?.let { d.resumedDeadline = it }
        resumed?.let { d.guard(0, it, d.stateResumed) {d.stateResumed = it} }
        compatibility?.let { d.compatibility = it }
        token?.let { d.guard(0, it, d.token) { d.token = it } }
        appLocale?.let { d.appLocale = it }
        posData?.let { d.posData = it }
        d.processingUpdates = processingUpdates
        return d
    }

    /**
     * maxOf stops the level from going down: lock(2) followed by lock(1) leaves it at 2.
     */
    fun lock(state:Int) {
        synchronized(this) {
            requestState = maxOf(state, requestState)
        }
    }

    /**
     * Whether the activity to resume was resumed when the request was processed; null if unknown.
     */
    var resumed: Boolean?
        get() = synchronized(this) { stateResumed }
        set(value) = guard(0, value, stateResumed) { stateResumed = value }

    /**
     * Locks the options once the request is processed: only the level-1 options can still change.
     */
    fun lock() = lock(1)

    /**
     * The deadline a result may wait for the app to resume, as [resumedDeadline]; null for none.
     */
    val delay: Long? get() = resumedDeadline

    /**
     * The handler the request's callbacks run on; null for the client's.
     */
    var thread: Handler? = null
        get() = synchronized(this) { field }
        set(value) = guard(0, value, field) { field = value }

    /**
     * Runs mutate only while the current level is at most state. Past that level, writing an equal
     * value is quietly skipped and a differing value raises the failure. For example, after
     * lock(1), setting the same token again does nothing, while a new token fails with code 310.
     */
    fun <T> guard(state:Int, value:T, compare:T, mutate: () -> Unit) {
        synchronized(this) {
            if (requestState <= state) mutate()
            else if (value != compare) {
                RequestFailure(
                    code = 310,
                    flags = 200,
                    failureMessage = "request options locked: $value != $compare"
                ).raiseFailureException()
            }
        }
    }

    /**
     * The bundle leaves out activityToResume, resumedDeadline, the resume state and the handler.
     */
    open fun toBundle(): PersistableBundle {
        return BundleBuilder()
            .putOption("requestId", requestId)
            .putOption("compatibility", compatibility)
            .putOption("token", token)
            .putOption("processingUpdates", processingUpdates)
            .putOption("appLocale", appLocale)
            .putOption("posData", posData)
            .bundle
    }

    /**
     * requestId opens the object with "{", and posData is appended with comma = false as the last
     * entry before the closing brace.
     */
    open fun toJson(): String {
        return StringBuilder()
            .appendOption("requestId", requestId, "{")
            .appendOption("compatibility", compatibility)
            .appendOption("token", token)
            .appendOption("processingUpdates", processingUpdates)
            .appendOption("appLocale", appLocale)
            .appendOption("posData", posData, comma = false)
            .append('}')
            .toString()
    }

    open fun toShortString(): String {
        return describe("RequestOptions", compatibility, processingUpdates)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun <T> toOutput(type: OutputType<T>, indent: Int?, format: String?): T? {
        // The four known output types map to the renderings below; any other type is handed to
        // parseOutput along with this object.
        return when (type) {
            OutputTypes.JSON -> toJson() as T
            OutputTypes.STRING -> toString() as T
            OutputTypes.SHORT_STRING -> toShortString() as T
            OutputTypes.BUNDLE -> toBundle() as T
            else -> parseOutput(type, this, indent, format)
        }
    }

    /**
     * Only the class name of activityToResume is shown, and the token is left out.
     */
    override fun toString(): String {
        return describe("RequestOptions", compatibility,
            processingUpdates, appLocale, activityToResume?.className, posData)
    }

    companion object {
    }

}

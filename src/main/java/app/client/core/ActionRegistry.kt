/*
 * Keeps client requests and their processed records in a shared RequestMaps store, and exposes
 * typed, filtered views over it. Every read and write of the store runs under
 * `synchronized(lock.identity)`, and views made by withFilter reuse that same identity, so all
 * views of one store lock on one monitor. The store's maps keep insertion order, and the public
 * lists reverse it so the newest entries come first. Type filtering checks whether each action
 * class is assignable to actionType, and a null actionType lets everything through. setCancelled
 * empties the shared store for every view at once.
 */
package app.client.core

import app.util.Named
import app.util.NamedIdentity
import app.util.SimpleNamedIdentity
import app.util.describe
import app.util.namedWithIdentity
import io.renbeza.client.Action
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.Requests
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * The `filter` given here is not applied when reading; it is only copied into each
 * ProcessedRequest that toProcessed builds.
 */
internal class ActionRegistry<A : Action<*>>(
    val scope: ClientImpl,
    val store: RequestMaps,
    val lock: NamedIdentity,
    private val actionType: Class<A>?,
    val filter: ((ProcessedRequest<*>) -> Boolean)?
) : Requests, Named, Cancellable {

    /**
     * Builds a root registry with a new store, a new lock object and no type filter.
     */
    constructor(scope: ClientImpl) : this(scope, RequestMaps(), namedWithIdentity("req", Any()), null, null)

    override var disposed = false
        private set

    /**
     * Requires `lock` to be a SimpleNamedIdentity, or construction fails with a
     * ClassCastException.
     */
    override val name: String = (lock as SimpleNamedIdentity).name

    /**
     * Clears the store that is shared with every view from withFilter, so those views lose their
     * entries as well; `disposed` is set only on this instance.
     */
    override fun setCancelled(cancelled: Boolean) {
        disposed = true
        synchronized(lock.identity) {
            store.requestsByKey.clear()
            store.processedByKey.clear()
            store.count = 0
        }
    }

    override fun requested(key: String): ClientRequest? = synchronized(lock.identity) {
        store.requestsByKey[key]?.takeIf { actionType == null || actionType.isAssignableFrom(it.action.javaClass) }
    }

    fun filteredRecords(): List<RequestHandle<out A>> = synchronized(lock.identity) {
        store.processedByKey.values.let { if (actionType == null) it.toMutableList() else it.filter { actionType.isAssignableFrom(it.info.actionClass) } }
    } as MutableList<RequestHandle<out A>>

    /**
     * Copies the values under the lock, then reverses and converts them outside it; records that
     * toProcessed rejects are dropped.
     */
    override fun processed(): List<Processed> = synchronized(lock.identity) {
        store.processedByKey.values
    . toList() }
        .let {
            it.asReversed()
            .mapNotNull<RequestHandle<*>, Processed> { handle -> toProcessed(handle) }
        }

    override fun requested(): List<Request> = synchronized(lock.identity) { store.requestsByKey.values.toList() }
        .let {
            it.let {
                if (actionType == null) it
                else it.filter { actionType.isAssignableFrom(it.action.javaClass) }
            }
        }
        .asReversed()
        .toMutableList()

    /**
     * Reuses this registry only when both the type and the name match. Otherwise it returns a new
     * view on the same store whose lock wraps the same identity object, so locking stays shared.
     */
    fun <B : Action<*>> withFilter(type: Class<B>, name: String, filter: ((ProcessedRequest<*>) -> Boolean)?): ActionRegistry<B> {
        return if (type == actionType && name == this.name) this as ActionRegistry<B>
        else ActionRegistry<B>(scope, store, SimpleNamedIdentity(name, lock.identity), actionType = type, filter = filter)
    }

    override fun processed(name: String): ProcessedRequest<out A>? = synchronized(lock.identity) {
        val completedRequest = store.processedByKey[name]
        // A record that is present but not yet final gives null, just like a missing key; a type
        // mismatch also gives null through toProcessed.
        when (completedRequest != null && completedRequest.state.final) {
            true -> toProcessed(completedRequest as RequestHandle<A>)
            else -> null
        }
    }

    // Walks the records newest first; bit 1 of the result collects the record, bit 2 stops the walk.
    fun collectWhile(block: (RequestHandle<out A>, index: Int) -> Int): List<RequestHandle<out A>> {
        val list = filteredRecords()
        val deque = LinkedList<RequestHandle<out A>>()
        var index = 0
        val size = list.size
        // With records [a, b, c], block sees (c, 1), (b, 2), (a, 3); returning 0 for c and 3 for b
        // gives [b] and never visits a.
        for (i in (size - 1) downTo 0) {
            val action = list[i]
            val result = block(action, ++index)
            if (result == 0) continue
            if ((result and 1) == 1) deque.add(action)
            if ((result and 2) == 2) break
        }
        return deque
    }

    /**
     * Only requests that pass the type filter count.
     */
    override val processing: Boolean get() = requested().any { it.state.processing }

    public override fun iterator(): Iterator<Processed> = processed().iterator()

    override fun toString(): String = describe(actionType?.simpleName, store)

    /**
     * LinkedHashMap keeps insertion order, and the newest-first lists depend on it; `count` is
     * reset to 0 on cancel.
     */
    class RequestMaps {
        var count = 0
        val requestsByKey = LinkedHashMap<String, ClientRequest>(4, 1.0f)
        val processedByKey = LinkedHashMap<String, RequestHandle<*>>(32, 1.0f)
        override fun toString(): String = describe(requestsByKey.size, processedByKey.size)
    }

    /**
     * Gives null when the handle's action class is not a subtype of actionType; otherwise it wraps
     * the handle's fields together with this registry's filter.
     */
    private fun toProcessed(handle: RequestHandle<*>) =
        when {
            actionType != null && !actionType.isAssignableFrom(handle.info.actionClass) -> null
            else -> {
                ProcessedRequest<A>(handle.request, handle.requestCode, handle.createdAt, handle.duration, handle.state, handle.info.actionClass as Class<out A>, filter)
            }
        }
}

/*
 * Wraps one request's fixed fields and a map of keyed PersistableBundle extras, and exposes them
 * through the RequestMessage, LevelBounds and BundleHolder views. Most properties return a
 * constructor field or look up one extra by its key. requestId instead decodes a destination from
 * the data extra on first use and keeps it after that. Identity rests only on id, source and
 * state, and equals and hashCode both use those three fields.
 */
package app.component.request

import android.os.Messenger
import android.os.PersistableBundle
import app.activity.tasks.BundleHolder
import app.activity.tasks.PrefKeys
import app.component.config.ChunkKeys
import app.bundle.message.BundleKey
import app.bundle.message.ChunkDetails
import app.bundle.message.Destination
import app.bundle.message.RequestConfig
import app.bundle.message.RequestMessage
import app.bundle.message.Resolution
import app.bundle.message.SignedSequence
import app.bundle.message.Version
import app.bundle.message.get
import app.bundle.message.MessageUtils
import app.log.LevelBounds
import app.util.describeFields
import java.util.Objects

class RequestMessageImpl(
  private val requestCode: Int,
  private val source: Version,
  override val name: String,
  private val label: String?,
  override val id: Resolution,
  private val state: SignedSequence,
  private val flags: RequestConfig,
  private val extras: Map<BundleKey<PersistableBundle>, PersistableBundle>,
  override val messenger: Messenger?
): RequestMessage, LevelBounds, BundleHolder {

  // Reads the destination stored in the data extra; stays null when it is missing or malformed
  private val requestIdLazy = lazy(LazyThreadSafetyMode.NONE) {
    // Stays null unless parsing reaches the constructor call below, so a missing required field
    // gives no destination rather than a partial one.
    var destination: Destination? = null
    val stored: Any? = getExtraValue(BundleHolder.Keys.data, PrefKeys.nodeKey)
    if (stored != null) {
      try {
        // A stored value that is not a PersistableBundle throws ClassCastException here, and the
        // catch below turns that into a null result.
        val bundle = stored as PersistableBundle
        val resolution = bundle.get(PrefKeys.DestinationKeys.resolutionKey)
        val resolvedId = resolution?.let { MessageUtils.toId(it) }
        val requestName = bundle.get(PrefKeys.DestinationKeys.nameKey)
        // The alias becomes the display name when present; otherwise the request name is reused,
        // so only a missing name stops the destination from being built.
        val displayName = bundle.get(PrefKeys.DestinationKeys.aliasKey) ?: requestName
        val timestamp = bundle.get(PrefKeys.DestinationKeys.timestampKey)
        val rank = bundle.get(PrefKeys.DestinationKeys.rankKey)
        if (requestName != null && displayName != null) {
          val chunkBundle = bundle.get(PrefKeys.DestinationKeys.scopeKey)
          val details = if (chunkBundle != null) {
            val total = chunkBundle.get(ChunkKeys.totalKey)
            // Chunk details need a total; without one the destination is still built, with null
            // details.
            if (total != null) {
              val current = chunkBundle.get(ChunkKeys.currentKey) ?: 0
              val limit = chunkBundle.get(ChunkKeys.limitKey)
              // When no flag is stored, completion is derived: current 5 and limit 5 give true,
              // current 3 and limit 5 give false, and a missing limit always gives false; current
              // counts as 0 when absent.
              val complete = chunkBundle.get(ChunkKeys.completeKey) ?: (limit != null && current >= limit)
              val enabled = chunkBundle.get(ChunkKeys.enabledKey) ?: false
              ChunkDetails(total, current, limit, enabled, complete)
            } else {
              null
            }
          } else {
            null
          }
          destination = Destination(resolvedId, requestName, displayName, rank, details, timestamp)
        }
      } catch (ignored: Exception) {}
    }
    destination
  }
  /**
   * Like requestIdLazy, this is built without locking, so the first read is meant to come from a
   * single thread.
   */
  private val descriptionLazy = lazy(LazyThreadSafetyMode.NONE) {
    describe()
  }

  override val tag: String?
    get() = label
  override val route: Version
    get() = source
  override val min: Int?
    get() = null
  override val max: Int?
    get() = null
  override val extra: PersistableBundle
    get() {
      // A missing data extra yields the shared empty bundle rather than null, so callers can read
      // from it without a null check.
      return getExtra(BundleHolder.Keys.data) ?: PersistableBundle.EMPTY
    }
  override val posData: PersistableBundle?
    get() = getExtra(BundleHolder.Keys.pos)
  override val settingsData: PersistableBundle?
    get() = getExtra(BundleHolder.Keys.settings)
  override val detailsData: PersistableBundle?
    get() = getExtra(BundleHolder.Keys.details)
  override val requestId: Destination?
    get() = requestIdLazy.value
  override val isFlagged: Boolean
    get() = sequence.descending
  override val priority: Int
    get() = requestCode
  /**
   * cached is nullable, and null counts as not handled.
   */
  override val isHandled: Boolean
    get() = (routeOptions.cached == true)
  override val routeOptions: RequestConfig
    get() = flags
  override val sequence: SignedSequence
    get() = state

  override fun getExtra(key: BundleKey<PersistableBundle>): PersistableBundle? {
    return extras[key]
  }

  override fun <T> getExtraValue(key: BundleKey<PersistableBundle>, valueKey: BundleKey<T>): T? {
    // The cast is unchecked because of type erasure, so a stored value of another type fails only
    // where the caller uses it as T.
    return (extras[key])?.let { bundle ->
      @Suppress("UNCHECKED_CAST")
      bundle.get(valueKey.key) as T?
    }
  }

  fun describe(): String {
    // The extras map goes into the text only in read-only mode; otherwise that slot is null.
    return describeFields(id, state, source, label, requestId, requestId?.rank, if (flags.readOnly) extras else null)
  }

  override fun toString(): String {
    // Read-only messages rebuild the text on every call; all others compute it once and reuse it.
    return if (flags.readOnly) describe() else descriptionLazy.value
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    if (other !is RequestMessageImpl) {
      return false
    }
    // name, label, requestCode, flags, extras and messenger play no part, so messages with the
    // same id, source and state are equal even when their extras differ; hashCode hashes the same
    // three fields to stay consistent.
    return id == other.id && source == other.source && state == other.state
  }

  override fun hashCode(): Int {
    return Objects.hash(id, state, source)
  }
}

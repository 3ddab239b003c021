/*
 * The interface for a message sent or taken on a messenger connection; TimeoutTask takes a pending
 * entry by its messenger and sequence.
 */
package app.bundle.message

import app.util.Named

import android.os.Messenger
import android.os.PersistableBundle

interface RequestMessage : Named {

  val id: Resolution

  val route: Version

  val extra: PersistableBundle?

  val priority: Int

  val isFlagged: Boolean

  val isHandled: Boolean

  val sequence: SignedSequence

  /**
   * Replies go here; when null, ConnectionSession.reply sends to the session's remote messenger.
   */
  val messenger: Messenger?

  val tag: String?

  val routeOptions: RequestConfig?

  val requestId: Destination?

  fun <T> getExtraValue(source: BundleKey<PersistableBundle>, key: BundleKey<T>): T?

  fun getExtra(extra: BundleKey<PersistableBundle>): PersistableBundle?

  override val name: String
}

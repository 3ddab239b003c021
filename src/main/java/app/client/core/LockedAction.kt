package app.client.core

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/** A handler to synchronize between request processing and handling */
internal abstract class LockedAction<R> : Action<R> {

  /** The lock for this action. */
  internal val lock = ReentrantLock()

  /** The condition for this lock. */
  internal val cond: Condition = lock.newCondition()

  /** Whether the action failed. */
  internal var didFail = false

  /**
   * The callback must be a non-null Callback. Any other Action.Callback fails the cast.
   */
  fun fail(callback: Action.Callback<*>?, request: Request, code: Int, reason: Any?, tier: Tier = Tier.REMOTE): Boolean {
    return (callback as ExpiringCallback<*>).dispatch(request, code, reason.toString(), tier)
  }

  override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
    // Signals under the lock so a thread waiting on cond wakes on failure. didFail is not set
    // here.
    ActionMessages.withLock(lock) { cond.signal() }
  }
}

package app.client.core

import kotlin.jvm.internal.Ref

/**
 * Marks the shared flag when the action failed, then signals the action's condition.
 */
internal class ConditionSignaler(
  private val action: LockedAction<*>,
  private val failed: Ref.BooleanRef
) : () -> Unit {
  override fun invoke() {
    if (action.didFail) failed.element = true

    action.cond.signal()
  }
}

/*
 * Releases the owner handle from its tracker, replaying state only when an action is pending and
 * the handle is not disposed.
 */
package app.client.core

class DisposeTask(
    val owner: RequestHandle<*>,
    val target: ResumeTracker
) : () -> Unit {
    override fun invoke() =
        owner.release(target, owner.pendingAction != null && !owner.disposed)
}

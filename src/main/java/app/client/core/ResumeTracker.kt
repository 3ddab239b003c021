/*
 * Tracks whether the app is in the foreground through activity lifecycle and component callbacks,
 * which it registers on construction and unregisters when cancelled. A resume records the
 * activity, through a weak reference, and a timestamp. A pause, stop or destroy of that same
 * activity clears both, and each change goes to a concurrent set of listeners. Until the first
 * lifecycle event, the state comes from the client options; after it, the state is true only while
 * a tracked activity is resumed. At complete memory trim it disconnects the shared session if
 * requests are idle.
 */
package app.client.core

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import app.client.request.SessionHolder
import app.util.Describer
import io.renbeza.client.ClientOptions
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ResumeTracker internal constructor(
    private val client: ClientImpl
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, Cancellable {

    private val options: ClientOptions = client.clientOptions
    private val application: Application = options.application
    override var disposed = false
        private set

    /**
     * Weak, so a tracked activity can still be collected; currentActivity then reads null.
     */
    @Volatile
    private var resumedActivity: WeakReference<Activity>? = null

    @Volatile
    private var resumedAt: Long? = null

    /**
     * Null until the first lifecycle event reaches this tracker; while it is null, currentState
     * ignores resumedAt.
     */
    @Volatile
    private var firstResumedAt: Long? = null

    /**
     * Each listener gets the state and two flags, and returns true to ask to be removed, as
     * handled in invokeListener.
     */
    val listeners: MutableSet<(state: Boolean?, notifyAfter: Boolean, earlyNotifyAfter: Boolean) -> Boolean> =
        Collections.newSetFromMap(ConcurrentHashMap())

    init {
        application.registerActivityLifecycleCallbacks(this)
        application.registerComponentCallbacks(this)
    }

    private fun notifyListeners() {
        val state = currentState
        val logger = client.log
        val sinceLastStart = client.clientManager.sinceLastUpdate(TimeUnit.MINUTES)
        // Only log resumed changes within 5 minutes of the last client manager update
        if (sinceLastStart == null || sinceLastStart < 5) {
            logger.d("Resumed change: '%s' -> %s: %s", stateName(state), currentActivity, client)
        }

        // Avoid concurrent modification
        for (listener in ArrayList(listeners)) {
            invokeListener(listener, state, false, false)
        }
    }

    override fun onTrimMemory(level: Int) {
        val manager = client.clientManager
        // Acts only at TRIM_MEMORY_COMPLETE or above, and not while the request queue is
        // processing.
        if (level < ComponentCallbacks2.TRIM_MEMORY_COMPLETE || manager.requestQueue.processing) return

        val reason = "trim-memory:$level"
        if (manager.connected) {
            // The session is read and disconnected under the holder's lock, so it cannot change
            // between the null check and the call.
            synchronized(SessionHolder.lock) {
                val session = SessionHolder.instance
                if (session != null) {
                    session.log?.i("Disconnecting: %s -> %s", reason, session)
                    session.disconnect(490, 71, reason)
                }
            }
        }
    }

    fun invokeListener(
        listener: (state: Boolean?, notifyAfter: Boolean, earlyNotifyAfter: Boolean) -> Boolean,
        state: Boolean?,
        notifyAfter: Boolean,
        earlyNotifyAfter: Boolean): Boolean {

        // A true result removes the listener, without notifying it again, only on a normal
        // notification. When notifyAfter is true, the call already comes from removeListener, so
        // removal does not recurse.
        return if (listener(state, notifyAfter, earlyNotifyAfter)) {
            if (!notifyAfter) removeListener(listener, false)
            true
        } else false
    }

    fun removeListener(listener: (state: Boolean?, notifyAfter: Boolean, earlyNotifyAfter: Boolean) -> Boolean, notify: Boolean) {
        listeners.remove(listener)
        if (notify) invokeListener(listener, currentState, true, false)
    }

    fun stateName(state: Boolean? = currentState): String {
        return when (state) {
            null -> "?"
            true -> "F"
            else -> "B"
        }
    }

    private fun onActivityInactive(lastActivity: Activity) {
        // Pause and stop both arrive here. The first clears the tracked activity and notifies; the
        // second no longer matches and returns early. If the first event ever seen is an inactive
        // one, setting firstResumedAt moves the state from the options value to false, and
        // listeners are told.
        if (currentActivity === lastActivity) {
            resumedActivity?.clear()
            resumedActivity = null
            resumedAt = null
        } else if (firstResumedAt != null) {
            // Not the tracked resumed activity: the state is unchanged
            return
        } else {
            firstResumedAt = System.currentTimeMillis()
        }

        notifyListeners()
    }

    override fun setCancelled(cancelled: Boolean) {
        // Disposes whatever the argument, clearing state and listeners before both callbacks are
        // unregistered.
        disposed = true
        resumedAt = null
        resumedActivity?.clear()
        resumedActivity = null
        listeners.clear()
        application.unregisterActivityLifecycleCallbacks(this)
        application.unregisterComponentCallbacks(this)
    }

    val currentActivity: Activity? get() = resumedActivity?.get()

    fun currentActivity(): Activity? = currentActivity

    /**
     * The [currentActivity] under the name the client manager reads it by.
     */
    val onResumeActivity: Activity? get() = currentActivity

    /**
     * The [currentState] under the name the client manager reads it by.
     */
    val state: Boolean? get() = currentState

    val currentState: Boolean? get() {
        // Before any event, this is the options' resumed value; afterwards, it is true only while
        // resumedAt is set.
        return if(firstResumedAt == null) options.resumed else resumedAt != null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Every resume replaces the tracked activity and notifies, even when the same activity
        // resumes again. The first resume also sets firstResumedAt to the same time.
        resumedActivity = WeakReference(activity)
        resumedAt = System.currentTimeMillis()
        if (firstResumedAt == null) firstResumedAt = resumedAt

        notifyListeners()
    }

    override fun onActivityPaused(activity: Activity) {
        onActivityInactive(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onActivityInactive(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        onActivityInactive(activity)
    }

    /**
     * Only logs; the foreground state does not change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        client.log.d("Configuration change: %s -> %s", newConfig, client)
    }

    override fun onLowMemory() {

    }

    override fun toString(): String {
        return Describer.simpleNameOf(this, stateName(), resumedAt)
    }
}

/*
 * Binds a Handler to its own HandlerThread and ties the handler's lifetime to that thread. The
 * secondary constructor starts a daemon thread with the given name and priority. On close, the
 * handler logs and may dump its state, then quits the thread and drops any queued work. A send
 * that the platform refuses closes the handler itself. Disposal is read from the thread's
 * liveness, so once close clears the reference the handler reports itself disposed.
 */
package app.client.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import app.client.core.logging.DelegatingLogger
import app.log.SoftLog
import app.util.Describer
import app.util.Disposable
import app.util.Named
import java.io.Closeable

internal open class CloseableHandler(
	handlerThread: HandlerThread
) : Handler(handlerThread.looper), Named, Closeable, Disposable {

	/**
	 * Nullable so that close can drop it: disposed treats a null here as disposed, and a second
	 * close skips the quit.
	 */
	private var handlerThread: HandlerThread? = handlerThread

	//******************************************************************************
	// region Constructors
	//******************************************************************************

	constructor(name: String, priority: Int = Thread.NORM_PRIORITY)
			: this(HandlerThreads.startDaemonThread(name, priority))

	// endregion

	private fun logger(): SoftLog? {
		return ClientHolder.client?.log
	}

	override fun close() {
		val closedLog = logger()
		if (closedLog != null) {
			val delegate = (closedLog as DelegatingLogger).delegate
			if (delegate.isLoggable(Log.DEBUG)) {
				val message = delegate.format("Closeable handler closed: %s", this)
				if (message != null) {
					delegate.write(delegate.tag(), Log.DEBUG, message)
				}
			}
		}
		// The dump is written only when the delegate logs at the print level set in its target's
		// options.
		val dumpLog = logger()
		if (dumpLog != null) {
			val delegate = (dumpLog as DelegatingLogger).delegate
			val level = delegate.target().options.printLevel
			if (delegate.isLoggable(level)) {
				dump(dumpLog, threadName)
			}
		}
		try {
			//-- Trigger handler cleanup
			handlerThread?.quit()
				.also { handlerThread = null }

			// A null token removes every pending callback and message, so nothing queued before
			// close runs afterwards.
			removeCallbacksAndMessages(null)
		} catch (ex: Exception) {
			logger()?.let {
				(it as DelegatingLogger).delegate.logException(Log.ERROR, ex, "Closeable handler close raised exception: %s", this)
			}
		}
	}

	/**
	 * A false return from the platform, which a quitting looper gives, is logged and closes this
	 * handler; the override is final so subclasses cannot bypass this.
	 */
	final override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
		return if (!super.sendMessageAtTime(msg, uptimeMillis)) {
			logger()?.let {
				(it as DelegatingLogger).delegate.log(Log.ERROR, "Closeable handler is dead: %s", this)
			}
			close()
			false
		} else true
	}

	final override val disposed: Boolean
		get() = handlerThread?.isAlive != true

	/**
	 * Read once from the constructor's thread, so name and the dump in close still have it after
	 * the thread reference is cleared.
	 */
	private val threadName = handlerThread.getName()

	final override val name: String
		get() = threadName

	final override fun toString() = Describer.simpleNameOf(this)

}

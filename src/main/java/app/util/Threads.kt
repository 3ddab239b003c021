package app.util

import android.os.Handler
import android.os.Looper
import app.log.LogProvider
import app.log.SoftLog

object Threads {

    class PostedTask(private val handler: Handler, private val softLog: SoftLog?, private val function: () -> Unit, private val text: String?): Runnable {
        override fun run() {
            // Exceptions from a posted task are logged here instead of reaching the looper.
            runSafely(handler, softLog, function)
        }
        override fun toString(): String {
            return text ?: function.toString()
        }
    }

    fun runSafely(handler: Handler?, softLog: SoftLog?, function: () -> Unit) {
        try {
            function.invoke()
        } catch (err: Exception) {
            // The handler, or the current thread name when there is none, fills the %s argument.
            softLog?.log(
                6,
                err,
                "__A469ABBA64DB223FFF1D825F6598AEAA278415214A19F27E5B8DC655B0F72DBCA3A4C419101DCB8FD33D545DA8709277__%s",
                handler ?: Thread.currentThread().name
            )
        }
    }

    fun runOrPost(handler: Handler? = null, exec: Boolean = true, softLog: SoftLog? = null, function: () -> Unit) {
        // With exec false nothing runs at all.
        if (!exec) return
        // Runs inline on the calling thread when there is no handler or the handler refuses the
        // post.
        if (handler == null || postDelayed(handler, delay = 0, softLog, null, function) == null) {
            runSafely(handler, softLog, function)
        }
    }

    fun postDelayed(handler: Handler, delay: Long = 0, softLog: SoftLog? = null, text: String? = null, function: () -> Unit): Runnable? {
        val runnable = PostedTask(handler, softLog, function, text)
        // Null tells the caller the handler rejected the runnable.
        return if (!handler.postDelayed(runnable, delay)) {
            null
        } else {
            runnable
        }


    }

    fun <T> withThread(named: Named, name: String? = null, prefix: String? = null, short: Boolean = false, task: () -> T): T {
        val threadName = renameThread(name ?: named.name, prefix, short)
        return try {
            task()
        } finally {
            // Restores the original name verbatim; short skips the prefix rewrite.
            renameThread(threadName, prefix, true)
        }
    }

    fun renameThread(name: String?, prefix: String? = null, short: Boolean): String {
        val thread = Thread.currentThread()
        val original = thread.name
        // The main thread is never renamed.
        if (original == "main") {
            return original
        }
        val pre = prefix ?: "t"
        // With no prefix, name "Worker" on thread 12 gives "t#worker-12"; a name already
        // containing '#' is used as is.
        val newName = when {
            name.isNullOrBlank() -> "$pre#${thread.id}"
            short || name.indexOf('#') != -1 -> name
            else -> "$pre#${name.lowercase()}-${thread.id}"
        }
        thread.name = newName
        return original
    }

    fun isMainLooper(looper: Looper?): Boolean {
        return looper == Looper.getMainLooper()
    }

    /**
     * A looper a connection must not run on: the main looper.
     */
    fun isUnsuitable(looper: Looper?): Boolean = isMainLooper(looper)

    /**
     * Runs the function on the current thread renamed after named, logging an exception to the
     * log of named when it is a LogProvider.
     */
    fun runGuarded(named: Named, name: String? = null, function: () -> Unit) {
        withThread(named, name) {
            runSafely(null, (named as? LogProvider)?.log, function)
        }
    }

}


/**
 * Posts the callback to this handler; null when the handler refuses it.
 */
fun Handler.post(callback: () -> Unit): Runnable? = Threads.postDelayed(this, 0, null, null, callback)

/**
 * Posts the block to this handler, or runs it here when there is no handler or it refuses the post.
 */
fun Handler?.postOrRun(block: () -> Unit) = Threads.runOrPost(this, true, null, block)

/**
 * Runs the block on this handler's thread, as [postOrRun] does.
 */
fun Handler.runOn(block: () -> Unit) = Threads.runOrPost(this, true, null, block)

/**
 * Posts the named task to the handler after the delay; exceptions go to the log.
 */
fun runDelayed(handler: Handler, delay: Long, log: SoftLog?, name: String?, task: () -> Unit): Runnable? =
    Threads.postDelayed(handler, delay, log, name, task)

/**
 * Posts the action to this handler after the delay; null when the handler refuses it.
 */
fun Handler.schedule(delay: Long, log: SoftLog? = null, action: () -> Unit): Runnable? =
    Threads.postDelayed(this, delay, log, null, action)

/**
 * Runs the function on the current thread renamed to name, see [Threads.runGuarded].
 */
fun Named.runGuarded(name: String, function: () -> Unit) = Threads.runGuarded(this, name, function)

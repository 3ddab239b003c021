/*
 * Posts delayed blocks through Threads onto a main-looper Handler that is created lazily; a null
 * or negative delay posts nothing and returns null.
 */
package app.client.core

import android.os.Handler
import android.os.Looper
import app.log.SoftLog
import app.util.Threads

object MainThread {
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun postDelayed(delay: Long?, log: SoftLog?, context: String?, block: () -> Unit): Runnable? {
        delay ?: return null
        if (delay < 0) return null
        return Threads.postDelayed(handler, delay, log, context, block)
    }

    override fun toString(): String = "main"
}

package io.renbeza.client

import android.os.Handler
import app.client.core.CloseableHandler
import app.util.Randoms
import java.nio.CharBuffer

object ClientUtil {

    /**
     * A new handler on a thread of its own named [name]; closing it ends the thread.
     */
    @JvmStatic
    @JvmOverloads
    fun newHandler(name: String = "renbeza-client"): Handler = CloseableHandler(name)

    /**
     * The request handler of the client [options] that a [delegate] passes its events on to; none
     * if that is the delegate itself.
     */
    @JvmStatic
    fun requestHandler(options: ClientOptions, delegate: ActionDelegate): RequestHandler? =
        options.requestHandler?.takeUnless { it === delegate }

    /**
     * The UTF-8 bytes of the [chars], which are overwritten if [wipe] is set.
     */
    @JvmStatic
    fun fromCharArray(chars: CharArray, wipe: Boolean): ByteArray {
        val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(chars))
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        // The encoder's buffer holds the bytes too.
        Randoms.fillBytes(buffer.array())
        if (wipe) {
            Randoms.fillChars(chars)
        }
        return bytes
    }
}

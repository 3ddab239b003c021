/*
 * Runs the Runnable callbacks of Android messages on a coroutine dispatcher instead of on the
 * handler's own thread. The context and dispatcher come from the constructor and are cleared on
 * close. Once they are cleared, dispatchMessage stops forwarding and closes the handler again.
 * Errors from dispatch and from close are logged through the shared client's logger when one
 * exists and are otherwise dropped.
 */
package app.client.core;

import android.os.Message;
import android.util.Log;

import app.client.core.logging.DelegatingLogger;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutineMessageHandler extends CloseableHandler {
    public CoroutineContext context;
    public CoroutineDispatcher dispatcher;

    public CoroutineMessageHandler(CoroutineContext context, CoroutineDispatcher dispatcher, String logTag) {
        super(logTag, Thread.NORM_PRIORITY);
        this.context = context;
        this.dispatcher = dispatcher;
    }

    @Override
    public void close() {
        DelegatingLogger log;
        try {
            super.close();
            // Fields are cleared only after super.close returns; if it throws, they stay set and
            // the exception is only logged.
            this.context = null;
            this.dispatcher = null;
        } catch (Exception e) {
            ClientImpl client = ClientHolder.client;
            log = client != null ? client.getLog() : null;
            if (log != null) {
                log.delegate.logException(Log.ERROR, e, "Coroutine handler close raised exception: %s", new Object[]{this});
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // A message with no callback is not run at all and ends up closing the handler.
        Runnable r = msg.getCallback();
        boolean shouldClose = true;
        if (r != null) {
            // The fields are copied to locals so the null check and the dispatch see the same
            // values even if close clears the fields in between.
            CoroutineContext ctx = this.context;
            CoroutineDispatcher dispatcher = this.dispatcher;
            if (ctx != null && dispatcher != null) {
                try {
                    dispatcher.dispatch(ctx, r);
                    // Only a dispatch that succeeds keeps the handler open; a cleared context or
                    // dispatcher, or an exception from dispatch, falls through to close.
                    shouldClose = false;
                } catch (Exception e) {
                    ClientImpl client = ClientHolder.client;
                    DelegatingLogger log = client != null ? client.getLog() : null;
                    if (log != null) {
                        log.delegate.logException(Log.ERROR, e, "Coroutine handler dispatch exception: %s", new Object[]{this});
                    }
                }
            }
        }
        if (shouldClose) {
            close();
        }
    }
}

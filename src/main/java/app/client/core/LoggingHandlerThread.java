package app.client.core;

import android.os.HandlerThread;
import android.util.Log;

import app.client.core.logging.DelegatingLogger;
import app.util.Describer;

import java.io.Closeable;

public final class LoggingHandlerThread extends HandlerThread implements Closeable {
    public LoggingHandlerThread(String logTag, int logLevel, String name, int priority) {
        super(name, priority);
    }

    @Override // java.io.Closeable
    public void close() {
        // Logs the close at DEBUG when a client is set, then quits. An exception from quit is
        // logged at ERROR and does not escape close.
        DelegatingLogger log;
        ClientImpl client = ClientHolder.client;
        log = client != null ? client.getLog() : null;
        if (log != null) {
            log.delegate.log(Log.DEBUG, "Handler thread closed: %s", new Object[]{this});
        }
        try {
            quit();
        } catch (Exception exception) {
            ClientImpl client2 = ClientHolder.client;
            log = client2 != null ? client2.getLog() : null;
            if (log != null) {
                log.delegate.logException(Log.ERROR, exception, "Handler thread close raised exception: %s", new Object[]{this});
            }
        }
    }

    @Override
    public String toString() {
        // The description names the thread and includes whether it is still alive.
        return Describer.describe(this, new Object[]{getName()}, isAlive());
    }
}

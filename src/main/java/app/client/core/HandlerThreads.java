/*
 * Factory helpers: a log context bound to a client, and a daemon handler thread that has already
 * been started.
 */
package app.client.core;

import android.os.HandlerThread;

import app.util.ApplicationProvider;

public final class HandlerThreads {
    public static final ApplicationProvider createLogContext(ClientImpl client) {
        return new LogContext(client);
    }

    public static final HandlerThread startDaemonThread(String name, int priority) {
        HandlerThread thread = new LoggingHandlerThread(name, priority, name, priority);
        // The daemon flag must be set before start, because Thread.setDaemon throws on a live
        // thread.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

/*
 * Gives a client's Application and logger through the ApplicationProvider interface. Both are read
 * once in the constructor, so the client and its options must be non-null at that point.
 */
package app.client.core;

import android.app.Application;

import app.client.core.logging.DelegatingLogger;
import app.log.SoftLog;
import app.util.ApplicationProvider;

public final class LogContext implements ApplicationProvider {
    public final Application application;
    public final ClientImpl client;
    public final DelegatingLogger log;

    public LogContext(ClientImpl client) {
        this.client = client;
        this.application = client.getClientOptions().getApplication();
        this.log = client.getLog();
    }

    @Override
    public SoftLog getLog() {
        return this.log;
    }

    @Override
    public Application getApplication() {
        return this.application;
    }
}

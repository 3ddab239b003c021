package app.log;

import app.client.core.logging.DelegatingLogger;
import app.log.core.DefaultLogger;

public abstract class LogHolder implements LogProvider {

    public volatile SoftLog log;

    @Override
    public SoftLog getLog() {
        SoftLog log = this.log;
        // A missing or disposed log is rebuilt from the factory's level and delegate. The holder
        // must be the client's LoggerFactory or the cast throws.
        if(log == null || log.settings().getDisposed()) {
            app.client.core.logging.LoggerFactory holder = (app.client.core.logging.LoggerFactory) this;
            LoggerFactory factory = holder.getLogger();
            app.client.core.logging.LoggerFactory.LoggerSettings settings = holder.new LoggerSettings(null);
            int level = factory.level;
            Log delegate = factory.delegate;
            DefaultLogger logger = new DefaultLogger(settings, "renbeza@client", null, level, delegate);
            // Written to the volatile field so that other threads see the rebuilt log.
            log = this.log = new DelegatingLogger(logger);
        }
        return log;
    }

    @Override
    public String toString() {
        SoftLog log = this.log;
        String repr = log == null ? null : log.toString();
        // Gives an empty string while no log has been built yet.
        return repr != null ? repr : "";
    }

}

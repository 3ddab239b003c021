package app.bundle.message;

import app.util.ApplicationProvider;

import android.os.Looper;

/**
 * What a router reads: per-id request config, version override, caching, timeout, looper and
 * whether to log in debug detail.
 */
public interface RouterOptions extends ApplicationProvider {

  RequestConfig configFor(Resolution id);

  boolean isCached();

  long getTimeoutMillis();

  /**
   * Null means the router builds its version from its own major and minor.
   */
  Version getVersion();

  Looper getLooper();

  boolean isDebug();
}

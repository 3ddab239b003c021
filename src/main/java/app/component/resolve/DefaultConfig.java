/*
 * Config that reads the application and log from a provider once, at construction. It also holds
 * enabled and strict flags and an optional list of package keys.
 */
package app.component.resolve;

import app.log.SoftLog;
import app.util.ApplicationProvider;
import app.util.Describer;

import android.app.Application;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class DefaultConfig implements Config {

  public final ApplicationProvider context;
  public final Application application;
  public final SoftLog     log;
  public final boolean enabled;
  public final boolean strict;

  public final List<ComponentKey> packages;

  public DefaultConfig(
      ApplicationProvider context, boolean enabled, boolean strict, ComponentKey[] packages) {
    super();
    this.context = context;
    // Stored once here, so later changes in the provider are not seen.
    this.application = context.getApplication();
    this.log = context.getLog();
    this.enabled = enabled;
    this.strict = strict;
    // An empty array is stored as null, which ComponentSetup turns into the default key alone. A
    // null array throws on the length check.
    this.packages = packages.length == 0 ? null : ArraysKt.toList(packages);
  }

  @Override
  public boolean isStrict() { return strict; }

  public List<ComponentKey> getPackages() { return packages; }

  @Override
  public SoftLog getLog() { return log; }

  @Override
  public Application getApplication() { return application; }

  @Override
  public boolean isEnabled() { return enabled; }

  @Override
  public String toString() {
    return Describer.describe(this, new Object[0], false, 2, null);
  }
}

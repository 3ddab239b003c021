/*
 * Chooses a component lookup from the component class (Service, Activity or BroadcastReceiver). It
 * builds the read-only set of package keys from the config, which must be a DefaultConfig. It also
 * reports whether package queries need a permission the app has not been granted.
 */
package app.component.resolve;

import app.util.Describer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks a lookup for the component's kind and builds the read-only package set from the config.
 */
public final class ComponentSetup<T> {

  public final Config config;
  public final ComponentLookup<T>         lookup;
  public final Set<ComponentKey> packages;

  public ComponentSetup(Config config, Class<T> component, Target target) {
    super();
    this.config = config;
    ComponentLookup<T> lookup;
    final Class<T> base = component;
    // A class that extends none of these three is rejected, with its name in the message.
    if (Service.class.isAssignableFrom(base))
      lookup = (ComponentLookup<T>) new ComponentLookup.ServiceLookup(config);
    else if (Activity.class.isAssignableFrom(base))
      lookup = (ComponentLookup<T>) new ComponentLookup.ActivityLookup(config);
    else if (BroadcastReceiver.class.isAssignableFrom(base))
      lookup = (ComponentLookup<T>) new ComponentLookup.ReceiverLookup(config);
    else throw new IllegalArgumentException(base.getName());
    this.lookup = lookup;
    final List<ComponentKey> packageList = ((DefaultConfig) config).getPackages();
    // A null list from the config becomes an empty set, which the next step fills with the default
    // key.
    Set<ComponentKey> packageSet = packageList != null ? new LinkedHashSet<>(packageList) :
        new LinkedHashSet<>(1, 1f);
    // the default key replaces any other keys; an empty set falls back to it
    if (!packageSet.isEmpty()) {
      if (packageSet.contains(ComponentKeys.defaultKey())) {
        packageSet.clear();
        packageSet.add(ComponentKeys.defaultKey());
      }
    } else packageSet.add(ComponentKeys.defaultKey());
    this.packages = Collections.unmodifiableSet(packageSet);
  }

  public final boolean needsQueryPermission() {
    final Application application = config.getApplication();
    // True only when the target SDK is above Q and QUERY_ALL_PACKAGES has not been granted.
    return application.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q &&
        application.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) !=
            PackageManager.PERMISSION_GRANTED;
  }

  public final Config getConfig() { return config; }

  @Override
  public String toString() {
    // toString calls needsQueryPermission, so each call reads the application info and runs the
    // permission check.
    return Describer.describe(this, new Object[]{config, lookup, Boolean.valueOf(needsQueryPermission())},
        false, 2, null);
  }
}

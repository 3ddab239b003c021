package app.bundle.message;

import app.util.Named;

import android.os.Messenger;
import android.os.PersistableBundle;

/**
 * A request with id, route, sequence, extras keyed by BundleKey and an optional Messenger for
 * replies.
 */
public interface RequestMessage extends Named {

  Resolution getId();

  Version getRoute();

  PersistableBundle getData();

  int getPriority();

  boolean isFlagged();

  boolean isHandled();

  SignedSequence getSequence();

  Messenger getMessenger();

  String getTag();

  RequestConfig getRouteOptions();

  Destination getRequestId();

  <T> T getValue(BundleKey<PersistableBundle> source, BundleKey<T> key);

  PersistableBundle getExtra(BundleKey<PersistableBundle> extra);

  @Override
  String getName();
}

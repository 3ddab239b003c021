/*
 * Translates between android.os.Message and RequestMessage for a router that has a current version
 * and a sorted list of routable versions. parseMessage unpacks the id from what, the route from
 * arg1 and the sequence from arg2. It reads one PersistableBundle per known key and passes all of
 * this, with flag bits for anything missing or unreadable, to createMessage. toMessage packs the
 * same fields back. Route lookup casts this to SimpleRouter, so every instance must be one.
 */
package app.component.request;

import app.activity.tasks.BundleHolder;
import app.bundle.message.BundleKey;
import app.bundle.message.BundleSession;
import app.bundle.message.BundleSpec;
import app.bundle.message.MessageException;
import app.bundle.message.MessageUtils;
import app.bundle.message.RequestMessage;
import app.bundle.message.Resolution;
import app.bundle.message.RouterOptions;
import app.bundle.message.SignedSequence;
import app.bundle.message.Version;
import app.log.SoftLog;
import app.util.Describer;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PersistableBundle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;

public abstract class BaseRouter implements BundleSession {

  public final String        name;
  public final RouterOptions options;
  public final SoftLog       logger;
  /**
   * Starts at 0, so the first id returned by incrementAndGet is 1.
   */
  public final AtomicInteger nextId;

  public Version       current;

  public final List<Version> routes;

  public BaseRouter(int major, int minor, String name, RouterOptions options,
                    Set<Version> routes) {
    super();
    this.name = name;
    this.options = options;
    this.logger = options.getLog().child("msg");
    this.nextId = new AtomicInteger(0);

    final Version ver = this.options.getVersion();
    // A version override from the options takes precedence over the one built from the
    // constructor's numbers.
    this.current = ver != null ? ver : new Version(minor, major);
    // A null set gives a one-entry list holding current; otherwise the versions are copied and
    // sorted in their natural order.
    final List<Version> list = routes == null ? CollectionsKt.listOf(current) :
        CollectionsKt.sorted(CollectionsKt.toList(routes));
    this.routes = list;
    // If current is not among the routes, the first (lowest) route becomes current, because
    // removeVersion sets current whenever the version is routable.
    if (!this.routes.contains(current)) removeVersion(CollectionsKt.first(this.routes));
  }

  public abstract RequestMessage createMessage(
      Resolution id,
      Version route,
      SignedSequence knownSequence,
      int flags,
      Map<BundleKey<PersistableBundle>, PersistableBundle> extras,
      Messenger messenger,
      String tag);

  // flag bits: 1 no reply target, 2 unknown route, 4 primary data missing, 8 no extras, 0x10 unreadable data
  public final int computeFlags(Version route, Map<BundleKey<PersistableBundle>, PersistableBundle> extras, int flags) {
    // Example: a route that findRoute rejects, with null extras, gives 2|8 = 10. A known route
    // with non-empty primary data returns the input flags unchanged.
    final BundleSpec messageBundle = ((SimpleRouter) this).findRoute(route);
    if (messageBundle != null) {
      final PersistableBundle primary = extras != null ? extras.get(BundleHolder.Keys.PRIMARY) : null;
      if (primary == null || primary.isEmpty()) flags |= 4;
    } else flags |= 2;
    if (extras == null) flags |= 8;
    return flags;
  }

  public static int computeFlagsDefault(BaseRouter baseRouter, Version version, Map map, int flags, int defaults, Object marker) {
    // Bit 4 of defaults discards the incoming flags, so the result holds only what computeFlags
    // finds.
    if ((defaults & 4) != 0) {
      flags = 0;
    }
    return baseRouter.computeFlags(version, map, flags);
  }

  @Override
  public final void removeVersion(Version version) {
    if (isRoutable(version)) current = version;
  }

  public final boolean isRoutable(Version version) { return getVersions().contains(version); }

  @Override
  public final Version currentVersion() { return current; }

  @Override
  public String getName() { return name; }

  @Override
  public Iterator<Version> iterator() { return getVersions().iterator(); }

  @Override
  public final RouterOptions getOptions() { return options; }

  @Override
  public final List<Version> getVersions() { return routes; }

  @Override
  public RequestMessage parseMessage(Message message) {
    final Messenger messenger = message.replyTo;
    int routeFlags = 0;
    if (messenger == null) {
      routeFlags |= 1;
      logger.log(6,
          "__9C31E7B5FD1891E6CC22F5AF55B00081432F666D371D56600AF9D32105CB7EA5__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
          message, this);
    }
    // The low 16 bits of arg1 (read as a signed short) and the high 16 bits become the route,
    // mirroring toMessage, which packs major into the high half.
    final Version route = new Version((short) message.arg1, message.arg1 >>> 16);
    final LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle> bundles =
        new LinkedHashMap<>();
    final BundleSpec spec = ((SimpleRouter) this).findRoute(route);
    if (spec != null) {
      for (final BundleKey<PersistableBundle> key : BundleHolder.Keys.ALL) {
        try {
          final String keyString = key.getKey();
          final PersistableBundle value;
          // Without an attached data bundle, every key reads as absent; calling getData instead
          // would create an empty bundle.
          if (message.peekData() != null) {
            Bundle data = message.getData();
            data.setClassLoader(BaseRouter.class.getClassLoader());
            final Parcelable parcelable = data.getParcelable(keyString);
            final boolean notEmpty = parcelable instanceof PersistableBundle &&
                ((PersistableBundle) parcelable).size() > 0;
            value = notEmpty ? (PersistableBundle) parcelable : null;
          } else value = null;
          if (value != null && !value.isEmpty()) {
            bundles.put(key, value);
          }
        } catch (Exception e) {
          // A failure on one key is logged and marked with 0x10, and the loop moves on to the next
          // key.
          logger.logException(6, e,
              "__2ECD8A6C9F9877214121C1FF03B9126847B968A2AEF672D7A01BFF5134B4D971__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
              new Object[]{key, message});
          routeFlags |= 0x10;
        }
      }
      // Primary data counts as missing when it is absent, empty or unreadable.
      if (bundles.get(BundleHolder.Keys.PRIMARY) == null) routeFlags |= 4;
    } else {
      logger.log(6,
          "__FA63A3DA231A7A5E800F163517B07DDDBA3808EFC11ED8A714AC7AEE0A159523__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
          route, message);
      routeFlags |= 2;
    }
    final int id = message.what;
    final int nextSequence = message.arg2;
    // The sign of arg2 carries the direction, so -7 becomes value 7, descending. The bundles map
    // is never null here, so SimpleRouter's createMessage never adds bit 8 for parsed messages.
    final RequestMessage dispatchMessage = createMessage(
        MessageUtils.toId(id), route, new SignedSequence(Math.abs(nextSequence), nextSequence < 0),
        routeFlags, bundles, messenger, null);
    return dispatchMessage;
  }

  @Override
  public Message toMessage(RequestMessage request, Messenger callback) {
    final Message message = Message.obtain();
    final Resolution id = request.getId();
    // Example: id 3.5 packs to 0x305 = 773, which MessageUtils.toId splits back into 3 and 5.
    message.what = id.major << 8 | id.minor;
    final Version route = request.getRoute();
    message.arg1 = route.major << 16 | route.minor;
    final SignedSequence sequence = request.getSequence();
    final int index = sequence.value;
    message.arg2 = sequence.descending ? -index : index;
    message.replyTo = callback;
    final BundleSpec spec = ((SimpleRouter) this).findRoute(request.getRoute());
    // A route with no key set cannot be sent and fails with a MessageException naming the route.
    if (spec == null) throw new MessageException(request, "!" + request.getRoute());
    else {
      // The key set must be a BundleHolder.Keys, and only its non-empty extras are copied into the
      // data bundle.
      final BundleHolder.Keys keys = (BundleHolder.Keys) spec;
      for (final BundleKey<PersistableBundle> keyRef : keys.getAll()) {
        final PersistableBundle value = request.getExtra(keyRef);
        if (value != null && !value.isEmpty()) message.getData().putParcelable(keyRef.getKey(), value);
      }
    }
    return message;
  }

  @Override
  public String toString() {
    return Describer.describe(this, new Object[]{current, options}, false, 2, null);
  }
}

/*
 * Keeps, per remote binder, the callbacks still waiting for a reply, each keyed by a
 * SignedSequence and stored as a time-marked triple of callback, handler Runnable and tag.
 * takePending is the way entries leave. It looks the reply's sequence up under the messenger's
 * binder, cancels that entry's Runnable on the connection's handler, and hands back the callback
 * and tag. If the binder has died, every Runnable still pending for it is cancelled and an empty
 * mark is returned.
 */
package app.bundle.message;

import app.util.FixedValue;
import app.util.TimeMark;

import android.os.IBinder;
import android.os.Messenger;

import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CallbackRegistry {

  public final MessengerConnection connection;

  /**
   * Keys are held weakly, so a binder's inner map can disappear once nothing else refers to that
   * binder.
   */
  public final WeakHashMap<IBinder, ConcurrentHashMap<SignedSequence, TimeMark<
      Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>,
              Runnable, String>>>> pending;

  public final TimeMark<Triple<Function3<MessengerConnection, RequestMessage, Exception,
          Unit>,
          Runnable, String>> takePending(Messenger messenger, SignedSequence knownSequence) {
    TimeMark<Triple<Function3<MessengerConnection, RequestMessage, Exception,
            Unit>,
            Runnable, String>> timeMark;

    if (messenger == null) {
      // A null messenger has no binder to look under, so the result is an empty mark.
      return TimeMark.Companion.getFACTORY().empty(null);
    }
    IBinder binder = messenger.getBinder();
    if (!binder.isBinderAlive()) {
      // the remote side is gone: drop everything still pending for it
      ConcurrentHashMap<SignedSequence, TimeMark<Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>, Runnable, String>>> previous =
          this.pending.remove(messenger.getBinder());
      if (previous != null) {
        for (TimeMark<Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>, Runnable, String>> pendingMark :
            previous.values()) {
          Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>, Runnable, String> value =
                  pendingMark.getValue();
          if (value != null) {
            Runnable second = value.getSecond();
            if (second != null) {
              this.connection.getHandler().removeCallbacks(second);
            }
          }
        }
      }
      return TimeMark.Companion.getFACTORY().empty(null);
    }
    ConcurrentHashMap<SignedSequence, TimeMark<Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>, Runnable, String>>> remaining =
        this.pending.get(binder);
    if (remaining != null) {
      // Mask 1 keeps the value and forces the direction to false, so both <=5 and 5=> look up the
      // key 5=>.
      timeMark = remaining.remove(SignedSequence.withChanges(knownSequence, 0, false, 1, null));
      // Removing an emptied inner map keeps binders with nothing pending out of the outer map.
      if (remaining.isEmpty()) {
        this.pending.remove(binder);
      }
      if (timeMark != null) {
        Triple<Function3<MessengerConnection, RequestMessage, Exception, Unit>,
                Runnable, String> value =
                timeMark.getValue();
        if (value != null) {
          Function3 callback = value.component1();
          Runnable removeCallback = value.component2();
          String tag = value.component3();
          if (removeCallback != null) {
            this.connection.getHandler().removeCallbacks(removeCallback);
          }
          // The returned copy keeps the original time and tag, but its Runnable is null because
          // that Runnable has just been cancelled.
          return new FixedValue(timeMark.getMillis(), new Triple(callback, null, tag));
        }
      }
    }
    return TimeMark.Companion.getFACTORY().empty(null);
  }

  public CallbackRegistry(MessengerConnection connection) {
    super();
    this.connection = connection;
    this.pending = new WeakHashMap<>();
  }

  @Override
  public String toString() {
    return this.pending.toString();
  }
}

/*
 * Builds log descriptions of client actions and runs code under a lock. buildMessage reads the
 * shared client from ClientHolder, follows client options to the integrator environment, and for a
 * Xamarin environment prefixes the action type with "Xamarin" before handing it to Describer with
 * the elapsed time and state. withLock takes the lock, runs the action, and releases the lock.
 */
package app.client.core;

import io.renbeza.client.Action;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;

import java.util.concurrent.locks.ReentrantLock;

import app.util.Describer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ActionMessages {
    public static final String buildMessage(Action<?> action, String type, Long elapsed, String state) {
        Integrator integrator;
        IntegratorEnvironment environment;
        ClientOptions clientOptions;
        ClientImpl client = ClientHolder.client;
        // Any missing link (no client, no options or no integrator) leaves environment null, so
        // the type is passed through unchanged.
        if (client == null || (clientOptions = client.getClientOptions()) == null || (integrator = clientOptions.getIntegrator()) == null) {
            environment = null;
        } else {
            environment = integrator.getEnvironment();
        }
        // The case-insensitive check stops a double prefix: "Connect" becomes "XamarinConnect",
        // while "xamarinConnect" is kept as it is.
        if ((environment instanceof IntegratorEnvironment.XamarinEnvironment) && !StringsKt.contains(type, "Xamarin", true)) {
            type = "Xamarin" + type;
        }
        return Describer.describe(action, type, null, new Object[]{elapsed, state}, false);
    }

    public static final void withLock(ReentrantLock lock, Function0<Unit> action) {
        lock.lock();
        try {
            action.invoke();
        } finally {
            lock.unlock();
        }
    }
}

/*
 * Wraps an ActionDelegate so it can be used as an Action, a RequestHandler and a Handled object.
 * Each callback is forwarded unchanged to the delegate. Most overrides are final, so a subclass
 * can change only onFailure and onSuccess. toString and getHandler also come from the delegate.
 */
package app.client.core;

import android.os.Handler;

import io.renbeza.client.Action;
import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Handled;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RequestHandler;
import io.renbeza.client.RequestOptions;

import kotlin.ReplaceWith;

public class DelegatingActionHandler<R> implements Action<R>, RequestHandler, Handled {
    public final ActionDelegate delegate;

    public DelegatingActionHandler(ActionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAbort(Request request,  boolean force,  Failure error) {
        delegate.onAbort(request, force, error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @kotlin.Deprecated(message = "As of 1.4.2, use RequestHandler.onFinal", replaceWith = @ReplaceWith(expression = "onFinal", imports = {}))
    public final void onComplete(Manager<?> manager,  Long executionTime,  Request request,  Object result) {
        // The deprecated callback is forwarded to the delegate's own onComplete; it does not call
        // onFinal.
        delegate.onComplete(manager, executionTime, request, result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(Manager<?> manager,  Request request,  Failure error) {
        delegate.onFailure(manager, request, error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFinal(Manager<?> manager,  Long executionTime,  Request request,  Object result) {
        delegate.onFinal(manager, executionTime, request, result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onProcessing(Request request,  String txStatus) {
        delegate.onProcessing(request, txStatus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRequest(Request request) {
        delegate.onRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRequestOptions(Request request,  RequestOptions options) {
        delegate.onRequestOptions(request, options);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(Request request,  R result) {
        // Not final, so a subclass may intercept results; if it does not call super, the delegate
        // never sees the success.
        delegate.onSuccess(request, result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public Handler getHandler() {
        // A delegate that does not implement Handled gives no handler, and the result is null.
        return delegate instanceof Handled ? ((Handled) delegate).getHandler(): null;
    }
}

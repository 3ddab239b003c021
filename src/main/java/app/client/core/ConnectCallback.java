/*
 * Adapts a capabilities request into a single callback that takes a Failure or null. A success
 * calls the handler with null and a failure passes the error on, so the handler must treat null as
 * success. It also gives fixed level bounds and a description built by ActionMessages.
 */
package app.client.core;

import io.renbeza.client.Capabilities;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetCapabilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConnectCallback implements GetCapabilities, ResultAction<Capabilities> {
    public final Function1<Failure, Unit> failureHandler;

    public ConnectCallback(Function1<? super Failure, Unit> failureHandler) {
        this.failureHandler = (Function1<Failure, Unit>) failureHandler;
    }

    @Override
    public void onSuccess(Request request, Capabilities capabilities) {
        this.failureHandler.invoke(null);
    }

    @Override
    public void onFailure(Manager<?> manager, Request request, Failure error) {
        this.failureHandler.invoke(error);
    }

    public String toString() {
        return ActionMessages.buildMessage(this, "Connect", null, null);
    }

    @Override
    public Integer getMin() {
        // The lower bound is the smallest int value, and the upper bound below is null.
        return Integer.MIN_VALUE;
    }

    @Override
    public Integer getMax() {
        return null;
    }
}

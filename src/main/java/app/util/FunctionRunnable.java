/*
 * Adapts a Kotlin no-argument function to Runnable for Java APIs; run invokes it and discards the
 * result.
 */
package app.util;

import kotlin.jvm.functions.Function0;

public final class FunctionRunnable implements Runnable {
    public final Function0<?> function;

    public FunctionRunnable(Function0<?> function) {
        this.function = function;
    }

    @Override
    public final void run() {
        Function0 function = this.function;
        function.invoke();
    }
}

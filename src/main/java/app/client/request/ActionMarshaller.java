package app.client.request;

import app.client.core.ActionContext;
import app.bundle.message.Destination;
import app.bundle.message.Resolution;
import app.bundle.message.Version;
import app.client.core.RequestFailure;

import android.os.PersistableBundle;

import io.renbeza.client.Action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns an action into a bundle and back; both directions take the bundle version explicitly.
 */
public interface ActionMarshaller<A extends Action<?>> extends Marshaller, ResultMapper {

    @NotNull
    PersistableBundle actionToBundle(@NotNull Resolution mms, @NotNull Destination destination, @NotNull ActionContext<A> actionContext, @Nullable Object arg, @NotNull Version bundleVersion);

    /**
     * The result may be null; previousResultData is optional.
     */
    @Nullable
    Object toResult(@NotNull Resolution mms, @NotNull Destination destination, @NotNull A action, @NotNull PersistableBundle bundle, @NotNull RequestFailure failure, @Nullable PersistableBundle previousResultData, @NotNull Version bundleVersion);

}

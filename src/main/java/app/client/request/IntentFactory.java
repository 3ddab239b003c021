/*
 * Builds the Intent that reaches the server side, choosing its form by the runtime type of value.
 * A String value gives an implicit intent whose action and data-URI scheme come from string
 * resources. That intent is limited to the key's package only when a key is given. Any other
 * value, including null, gives an explicit intent that names a ServerService component. The
 * factory holds no state and is used through the single INSTANCE.
 */
package app.client.request;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import app.component.resolve.ComponentKey;
import app.component.resolve.Config;
import app.component.resolve.Target;
import app.util.Describer;

import io.renbeza.client.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntentFactory implements Target {
    public static final IntentFactory INSTANCE = new IntentFactory();

    @NotNull
    public Intent buildIntent(@NotNull Config config, @Nullable ComponentKey key, @Nullable Object value) {
        Intent intent = new Intent();
        if (value instanceof String) {
            // Transaction intent: "<scheme>://<value>/*"
            String scheme = config.getContext().getResources().getString(R.string.renbeza__uri_scheme, new Object[0]);
            Uri uri = Uri.parse(String.format("%s://%s/*", scheme, value));
            String action = config.getContext().getResources().getString(R.string.renbeza__action_transaction, new Object[0]);
            intent.setAction(action).setData(uri);
            // Without a key no package is set, so Android may resolve the transaction intent to
            // any app that matches its action and data.
            if (key != null) {
                intent.setPackage(key.packageName);
            }
        } else {
            // Explicit intent to the server service of the resolved (or default) package
            String basePackage = "io.renbeza";
            String packageName;
            // Package and class base fall back independently: a key with a package but no
            // basePackage gives "<package>/io.renbeza.ServerService".
            if (key == null || (packageName = key.packageName) == null) {
                packageName = "io.renbeza";
            }
            // The class base defaults to "io.renbeza" and is only replaced by a non-null
            // key.basePackage. For example, a null key gives io.renbeza/io.renbeza.ServerService,
            // and a key with package p and base b gives p/b.ServerService.
            if (key != null) {
                String keyBasePackage = key.basePackage;
                if (keyBasePackage != null) {
                    basePackage = keyBasePackage;
                }
            }
            intent.setComponent(new ComponentName(packageName, basePackage + ".ServerService"));
        }

        return intent;
    }

    @NotNull
    @Override
    public String toString() {
        return Describer.describe(this, new Object[0], false, 2, null);
    }
}

// Stand-in for the card-reader SDK's password-reset listener (io.mpos): only the members the Java peers implement.
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

public interface PasswordResetRequestListener {
    void onPasswordResetRequestFailure(String value, MposError error);

    void onPasswordResetRequestSuccessful(String value);
}

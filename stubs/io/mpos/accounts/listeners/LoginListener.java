// Stand-in for the card-reader SDK's login listener (io.mpos): only the members the Java peers implement.
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

public interface LoginListener {
    void onLoginFailure(String value, MposError error);

    void onLoginSuccessful(String first, String second, String third);
}

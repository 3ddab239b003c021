// Stand-in for the card-reader SDK's tip listener (io.mpos): only the members the Java peers implement.
package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;
import java.math.BigDecimal;

public interface AskForTipListener {
    void failure(MposError error);

    void success(boolean flag, BigDecimal amount);
}

/*
 * Maps a RequestFailure to and from a PersistableBundle. Both directions are handed to
 * ResultMapper.DefaultImpls, with this instance passed as the receiver. The class stores only a
 * log, which getLog exposes to the interface.
 */
package app.client.request;

import app.bundle.message.Resolution;
import app.bundle.message.Version;
import app.client.core.RequestFailure;
import app.client.core.ClientDescriptor;
import app.log.SoftLog;
import app.util.Describer;

import android.os.PersistableBundle;

import org.jetbrains.annotations.NotNull;

public final class FailureMarshaller implements ResultMapper {

    @NotNull
    public final SoftLog logger;

    @NotNull
    public final SoftLog log;

    /**
     * logger and log always hold the same instance. Only log is returned by getLog.
     */
    public FailureMarshaller(@NotNull SoftLog log) {
        this.logger = log;
        this.log = log;
    }

    @Override
    public RequestFailure fromBundle(ClientDescriptor sdkInfo, Resolution mediaType, PersistableBundle root, Version bundleVersion) {
        return ResultMapper.DefaultImpls.fromBundle(this, sdkInfo, mediaType, root, bundleVersion);
    }

    @Override
    public PersistableBundle toBundle(RequestFailure result, Version resultVersion) {
        return ResultMapper.DefaultImpls.toBundle(this, result, resultVersion);
    }

    @NotNull
    @Override
    public SoftLog getLog() {
        return this.log;
    }

    @NotNull
    @Override
    public String toString() {
        // The description uses the fixed label "FailureMarshaller" with the remaining Describer
        // arguments left unchanged.
        return Describer.describe(this, new Object[]{"FailureMarshaller"}, false, 2, null);
    }

}

package app.client.request;

import app.bundle.message.Resolution;
import app.bundle.message.Version;
import app.client.core.RequestFailure;
import app.client.core.SdkInfo;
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
     * logger and log are the same instance.
     */
    public FailureMarshaller(@NotNull SoftLog log) {
        this.logger = log;
        this.log = log;
    }

    /**
     * Parsing and serialization both use the ResultMapper defaults, so the bundle layout is
     * defined there, not here.
     */
    @NotNull
    @Override
    public RequestFailure fromBundle(SdkInfo sdkInfo, @NotNull Resolution mms, @NotNull PersistableBundle root, Version bundleVersion) {
        return ResultMapper.DefaultImpls.parseResult(this, sdkInfo, mms, root, bundleVersion);
    }

    @NotNull
    @Override
    public PersistableBundle resultToBundle(@NotNull RequestFailure result, @NotNull Version resultVersion) {
        return ResultMapper.DefaultImpls.serializeResult(this, result, resultVersion);
    }

    @NotNull
    @Override
    public SoftLog getLog() {
        return this.log;
    }

    @NotNull
    @Override
    public String toString() {
        return Describer.describe(this, new Object[]{"FailureMarshaller"}, false, 2, null);
    }

}

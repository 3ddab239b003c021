/*
 * Builds and reads the header part of a request bundle for one client. toBundle asks the
 * Marshaller interface's buildHeader default to fill a new bundle. Each read method forwards
 * unchanged to the matching Marshaller default parser, covering capabilities, timestamp, SDK info
 * and activity task. The only state is the client and the log, exposed through getClient and
 * getLog. BundleParser.newMarshaller decides which log is passed in.
 */
package app.client.request;

import app.activity.tasks.ActivityTask;
import app.bundle.message.Version;
import app.client.core.CapabilitiesImpl;
import app.client.core.ClientImpl;
import app.client.core.SdkInfo;
import app.log.SoftLog;
import app.util.Describer;
import app.util.Timestamp;

import android.os.PersistableBundle;

import app.client.core.ActionRequest;
import app.client.core.RequestOptionsImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeaderMarshaller implements Marshaller {

    @NotNull
    public final SoftLog logger;
    @NotNull
    public final ClientImpl client;
    @NotNull
    public final SoftLog log;

    @NotNull
    @Override
    public PersistableBundle toBundle(@NotNull String action, @Nullable ActionRequest request, @Nullable RequestOptionsImpl options, @NotNull ActivityTask activityTask, @NotNull Version bundleVersion) {
        // A new PersistableBundle is created on every call, so two requests never start from the
        // same bundle instance.
        return Marshaller.super.buildHeader(action, request, options, activityTask, new PersistableBundle(), bundleVersion);
    }

    /**
     * logger and log are set to the same instance, so getLog and the logger field never differ.
     */
    public HeaderMarshaller(@NotNull ClientImpl client, @NotNull SoftLog log) {
        this.logger = log;
        this.client = client;
        this.log = log;
    }

    @NotNull
    @Override
    public CapabilitiesImpl readCapabilities(@NotNull PersistableBundle root, @NotNull String action, @Nullable SdkInfo sdkInfo, boolean bundleSupported, @NotNull Version bundleVersion) {
        return Marshaller.super.parseCapabilities(root, action, sdkInfo, bundleSupported, bundleVersion);
    }

    @NotNull
    @Override
    public Timestamp readTimestamp(@NotNull PersistableBundle root, @NotNull Version bundleVersion) {
        return Marshaller.super.parseTimestamp(root, bundleVersion);
    }

    @Nullable
    @Override
    public SdkInfo readSdkInfo(@NotNull PersistableBundle root, @NotNull Version bundleVersion) {
        // The nullable result of parseSdkInfo is returned as is, so callers must handle a bundle
        // that carries no SDK info.
        return Marshaller.super.parseSdkInfo(root, bundleVersion);
    }

    @NotNull
    @Override
    public ActivityTask readActivityTask(@NotNull PersistableBundle root, @NotNull Version bundleVersion) {
        return Marshaller.super.parseActivityTask(root, bundleVersion);
    }

    @NotNull
    @Override
    public ClientImpl getClient() {
        return this.client;
    }

    @NotNull
    @Override
    public SoftLog getLog() {
        return this.log;
    }

    @NotNull
    @Override
    public String toString() {
        return Describer.describe(this, new Object[]{"HeaderMarshaller"}, false, 2, null);
    }
}

/*
 * Immutable descriptor of the SDK and host app. It passes Tier.REMOTE to BaseDescriptor and stores
 * the protocol version, SDK and app details. It builds the combined sdk label once in the
 * constructor.
 */
package app.client.core;

import io.renbeza.client.Tier;

public final class SdkInfo extends BaseDescriptor {
    public final String appId;
    public final String appName;
    public final String appVersion;
    public final String sdk;
    public final String sdkName;
    public final String sdkVersion;
    public final int buildNumber;
    public final Version protocolVersion;

    public SdkInfo(Version protocolVersion, String sdkName, String sdkVersion, int buildNumber, String appId, String appName, String appVersion) {
        super(Tier.REMOTE);
        // The fields are assigned before the label is built because getSdkName and getSdkVersion
        // read them; moving the label code above these assignments would put "null" in the text.
        this.protocolVersion = protocolVersion;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.buildNumber = buildNumber;
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        StringBuilder sb;
        // A build number of 0 leaves out the parenthesised part: name "Kit", version "2.1" and
        // build 57 give "Kit: 2.1 (57)", while build 0 gives "Kit: 2.1".
        if (buildNumber == 0) {
            sb = new StringBuilder();
            sb.append(getSdkName());
            sb.append(": ");
            sb.append(getSdkVersion());
        } else {
            sb = new StringBuilder();
            sb.append(getSdkName());
            sb.append(": ");
            sb.append(getSdkVersion());
            sb.append(" (");
            sb.append(buildNumber);
            sb.append(')');
        }
        // sdk is fixed from here on, so getSdk returns the same string for the life of the object.
        this.sdk = sb.toString();
    }

    public final Version getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public String getAppVersion() {
        return this.appVersion;
    }

    @Override
    public String getSdkName() {
        return this.sdkName;
    }

    @Override
    public String getSdkVersion() {
        return this.sdkVersion;
    }

    @Override
    public String getSdk() {
        return this.sdk;
    }
}

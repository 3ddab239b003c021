package io.renbeza.client

/**
 * Describes an app and the SDK it uses: this app, or the Renbeza app.
 */
interface Descriptor : Output {

    /**
     * The SDK name and version.
     */
    val sdk: String

    val sdkName: String

    val sdkVersion: String

    /**
     * The app name and version, and its id if any.
     */
    val app: String

    val appId: String?

    val appName: String?

    val appVersion: String?

    /**
     * [Tier.LOCAL] for this app, [Tier.REMOTE] for the Renbeza app.
     */
    val origin: Tier
}

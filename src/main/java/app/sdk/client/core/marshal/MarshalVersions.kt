package app.sdk.client.core.marshal

import app.bundle.message.Version

/**
 * Protocol versions from which the bundle layout changes.
 */
object MarshalVersions {
    /**
     * From this version on, transaction options go into their own section instead of the root of
     * the action bundle.
     */
    @JvmField val NESTED_OPTIONS: Version = Version(2)
}

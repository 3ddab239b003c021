package app.sdk.base.bundle.protocol.fields

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A Resolution as major and minor, carried by ConfigKeys.IntKeys.
 */
object ResolutionFields {
    @JvmField val major: BundleKey<Int> = ConfigKeys.IntKeys.first
    @JvmField val minor: BundleKey<Int> = ConfigKeys.IntKeys.second
}

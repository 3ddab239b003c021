package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * An action id as major and minor, carried by ConfigKeys.IntKeys.
 */
object ActionIdKeys {
    @JvmField val major: BundleKey<Int> = ConfigKeys.IntKeys.first
    @JvmField val minor: BundleKey<Int> = ConfigKeys.IntKeys.second
}

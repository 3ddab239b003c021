package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * The id of a scheme info, carried by ConfigKeys.SingleStringKey.
 */
object SchemeInfoKeys {
    @JvmField val id: BundleKey<String> = ConfigKeys.SingleStringKey.value
}

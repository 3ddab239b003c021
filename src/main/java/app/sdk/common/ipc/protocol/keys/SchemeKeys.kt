package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A scheme: id and name, carried by ConfigKeys.IntStringKeys (as BundleParser.parseScheme
 * reads them).
 */
object SchemeKeys {
    @JvmField val id: BundleKey<Int> = ConfigKeys.IntStringKeys.count
    @JvmField val name: BundleKey<String> = ConfigKeys.IntStringKeys.label
}

package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A card: application id and label, carried by ConfigKeys.SecondaryStringPairKeys.
 */
object CardKeys {
    @JvmField val applicationId: BundleKey<String> = ConfigKeys.SecondaryStringPairKeys.first
    @JvmField val label: BundleKey<String> = ConfigKeys.SecondaryStringPairKeys.second
}

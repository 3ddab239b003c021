package app.sdk.base.bundle.protocol.text

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A name, carried by ConfigKeys.SingleStringKey.
 */
object NameFields {
    @JvmField val name: BundleKey<String> = ConfigKeys.SingleStringKey.value
}

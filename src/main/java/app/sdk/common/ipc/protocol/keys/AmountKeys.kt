package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * An amount as value in minor units and ISO 4217 currency code, carried by
 * ConfigKeys.LongStringKeys.
 */
object AmountKeys {
    @JvmField val value: BundleKey<Long> = ConfigKeys.LongStringKeys.number
    @JvmField val currency: BundleKey<String> = ConfigKeys.LongStringKeys.text
}

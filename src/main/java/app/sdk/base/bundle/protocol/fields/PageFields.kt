package app.sdk.base.bundle.protocol.fields

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * Page info of a store list: error count, limit and total, then the error and notification
 * flags, carried by the same five keys as ConfigKeys.MixedKeys.
 */
object PageFields {
    @JvmField val errorCount: BundleKey<Int> = ConfigKeys.MixedKeys.first
    @JvmField val limit: BundleKey<Int> = ConfigKeys.MixedKeys.second
    @JvmField val total: BundleKey<Int> = ConfigKeys.MixedKeys.third
    @JvmField val error: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagOne
    @JvmField val notification: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagTwo
}

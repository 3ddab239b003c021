package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * Page info of a list: page, count and total, then the partial and last flags, carried by the
 * same five keys as ConfigKeys.MixedKeys.
 */
object PagingKeys {
    @JvmField val page: BundleKey<Int> = ConfigKeys.MixedKeys.first
    @JvmField val count: BundleKey<Int> = ConfigKeys.MixedKeys.second
    @JvmField val total: BundleKey<Int> = ConfigKeys.MixedKeys.third
    @JvmField val partial: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagOne
    @JvmField val last: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagTwo
}

package app.sdk.common.ipc.protocol.keys

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A batch: number, date and currency, carried by
 * ConfigKeys.TimestampKeys.
 */
object BatchKeys {
    @JvmField val number: BundleKey<String> = ConfigKeys.TimestampKeys.first
    @JvmField val date: BundleKey<Long> = ConfigKeys.TimestampKeys.stamp
    @JvmField val currency: BundleKey<String> = ConfigKeys.TimestampKeys.second
}

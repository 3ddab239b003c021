package app.sdk.base.bundle.protocol.fields

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A public key: type, name, timestamp and the encoded key, carried by ConfigKeys.BlobKeys.
 */
object RenbezaKeyFields {
    @JvmField val type: BundleKey<String> = ConfigKeys.BlobKeys.first
    @JvmField val name: BundleKey<String> = ConfigKeys.BlobKeys.second
    @JvmField val timestamp: BundleKey<Long> = ConfigKeys.BlobKeys.stamp
    @JvmField val data: BundleKey<ByteArray> = ConfigKeys.BlobKeys.blob
}

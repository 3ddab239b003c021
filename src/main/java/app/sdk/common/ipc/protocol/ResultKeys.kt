package app.sdk.common.ipc.protocol

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * The single value of a result or step answer, under ConfigKeys.OBJECT_KEY.
 */
object ResultKeys {
    @JvmField val value: BundleKey<Any> = ConfigKeys.OBJECT_KEY
}

package app.sdk.base.bundle.protocol

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * The single value of a config result or step answer, under ConfigKeys.OBJECT_KEY.
 */
object ValueFields {
    @JvmField val value: BundleKey<Any> = ConfigKeys.OBJECT_KEY
}

package app.sdk.base.bundle.protocol.fields

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * Login: the force flag and the credentials as characters, carried by ConfigKeys.ArrayKeys.
 */
object LoginFields {
    @JvmField val force: BundleKey<Boolean> = ConfigKeys.ArrayKeys.flag
    @JvmField val username: BundleKey<CharArray> = ConfigKeys.ArrayKeys.chars
    @JvmField val password: BundleKey<CharArray> = ConfigKeys.ArrayKeys.charsTwo
    @JvmField val unlockToken: BundleKey<CharArray> = ConfigKeys.ArrayKeys.charsThree
}

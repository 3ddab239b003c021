/*
 * Gives each store attribute its own name for a generic ConfigKeys.ProfileKeys key: nine String
 * fields, one Boolean and one Int.
 */
package app.sdk.base.bundle.protocol.fields

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A store, carried by ConfigKeys.ProfileKeys in the order BundleParser.parseMerchant hands them
 * to StoreImpl.
 */
object StoreFields {
    /**
     * Each field holds the ProfileKeys object itself, so reading a value through either name
     * reaches the same bundle entry.
     */
    @JvmField val id: BundleKey<String> = ConfigKeys.ProfileKeys.first
    @JvmField val acquirerStoreId: BundleKey<String> = ConfigKeys.ProfileKeys.second
    @JvmField val name: BundleKey<String> = ConfigKeys.ProfileKeys.third
    @JvmField val address: BundleKey<String> = ConfigKeys.ProfileKeys.fourth
    @JvmField val zip: BundleKey<String> = ConfigKeys.ProfileKeys.fifth
    @JvmField val city: BundleKey<String> = ConfigKeys.ProfileKeys.sixth
    @JvmField val country: BundleKey<String> = ConfigKeys.ProfileKeys.seventh
    @JvmField val phone: BundleKey<String> = ConfigKeys.ProfileKeys.eighth
    @JvmField val businessRegistrationNumber: BundleKey<String> = ConfigKeys.ProfileKeys.ninth
    /**
     * The PIN requirement is the only Boolean field and uses the enabled key.
     */
    @JvmField val requirePin: BundleKey<Boolean> = ConfigKeys.ProfileKeys.enabled
    @JvmField val limit: BundleKey<Int> = ConfigKeys.ProfileKeys.limit
}

/*
 * Builds the request keys with BundleKeyFactory, each under ConfigKeys.NAMES with its own number.
 * All are typed String except amountIsoCodes. None of them shares a slot with the generic
 * ConfigKeys groups.
 */
package app.sdk.common.ipc.protocol.request

import app.activity.tasks.ConfigKeys
import app.activity.tasks.BundleKeyFactory
import app.bundle.message.BundleKey

/**
 * The request id a request is about, and the transaction options.
 */
object RequestKeys {
    // 501 to 507 are new numbers, used by no other key.
    @JvmField val requestId: BundleKey<String> = BundleKeyFactory.createKey(501, ConfigKeys.NAMES, String::class.java)
    @JvmField val cardHolderLocale: BundleKey<String> = BundleKeyFactory.createKey(502, ConfigKeys.NAMES, String::class.java)
    /**
     * The only Boolean in the group, so it is stored and read as a flag, not as text.
     */
    @JvmField val amountIsoCodes: BundleKey<Boolean> = BundleKeyFactory.createKey(503, ConfigKeys.NAMES, Boolean::class.java)
    @JvmField val batchType: BundleKey<String> = BundleKeyFactory.createKey(504, ConfigKeys.NAMES, String::class.java)
    @JvmField val receipt: BundleKey<String> = BundleKeyFactory.createKey(505, ConfigKeys.NAMES, String::class.java)
    @JvmField val appTitle: BundleKey<String> = BundleKeyFactory.createKey(506, ConfigKeys.NAMES, String::class.java)
    @JvmField val appText: BundleKey<String> = BundleKeyFactory.createKey(507, ConfigKeys.NAMES, String::class.java)
}

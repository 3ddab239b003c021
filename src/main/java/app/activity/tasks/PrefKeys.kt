package app.activity.tasks

import android.os.PersistableBundle
import app.bundle.message.BundleKey

/**
 * [nodeKey] holds, in a message's data section, the destination the message is about, written
 * with [PlayerKeys].
 */
object PrefKeys {

    // 301 is a new number, used by no other key.
    @JvmField val nodeKey: BundleKey<PersistableBundle> = KeyFactory2.createKey(301, ConfigKeys.NAMES, PersistableBundle::class.java)

    /**
     * The fields of a Destination: its id packed as major shl 8 or minor, name, alias (id),
     * rank (size), scope record (extras, written with ConfigKeys.UsageKeys) and time (min).
     */
    object PlayerKeys {
        // 311 to 316 are new numbers, used by no other key.
        @JvmField val countKey: BundleKey<Int> = KeyFactory2.createKey(311, ConfigKeys.NAMES, Int::class.java)
        @JvmField val nameKey: BundleKey<String> = KeyFactory2.createKey(312, ConfigKeys.NAMES, String::class.java)
        @JvmField val idKey: BundleKey<String> = KeyFactory2.createKey(313, ConfigKeys.NAMES, String::class.java)
        @JvmField val sizeKey: BundleKey<Int> = KeyFactory2.createKey(314, ConfigKeys.NAMES, Int::class.java)
        @JvmField val extrasKey: BundleKey<PersistableBundle> = KeyFactory2.createKey(315, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val minKey: BundleKey<Long> = KeyFactory2.createKey(316, ConfigKeys.NAMES, Long::class.java)
    }
}

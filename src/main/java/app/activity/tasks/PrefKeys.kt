package app.activity.tasks

import android.os.PersistableBundle
import app.bundle.message.BundleKey

/**
 * [nodeKey] holds, in a message's data section, the destination the message is about, written
 * with [DestinationKeys].
 */
object PrefKeys {

    // 301 is a new number, used by no other key.
    @JvmField val nodeKey: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(301, ConfigKeys.NAMES, PersistableBundle::class.java)

    /**
     * The fields of a Destination: its resolution packed as major shl 8 or minor, name, alias,
     * rank, scope record (written with ConfigKeys.UsageKeys) and timestamp.
     */
    object DestinationKeys {
        // 311 to 316 are new numbers, used by no other key.
        @JvmField val resolutionKey: BundleKey<Int> = BundleKeyFactory.createKey(311, ConfigKeys.NAMES, Int::class.java)
        @JvmField val nameKey: BundleKey<String> = BundleKeyFactory.createKey(312, ConfigKeys.NAMES, String::class.java)
        @JvmField val aliasKey: BundleKey<String> = BundleKeyFactory.createKey(313, ConfigKeys.NAMES, String::class.java)
        @JvmField val rankKey: BundleKey<Int> = BundleKeyFactory.createKey(314, ConfigKeys.NAMES, Int::class.java)
        @JvmField val scopeKey: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(315, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val timestampKey: BundleKey<Long> = BundleKeyFactory.createKey(316, ConfigKeys.NAMES, Long::class.java)
    }
}

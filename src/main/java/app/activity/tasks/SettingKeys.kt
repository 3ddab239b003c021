package app.activity.tasks

import android.os.PersistableBundle
import app.bundle.message.BundleKey

/**
 * The fields of a failure section: tier name (tag), name, code (size), detail (offset), flags,
 * reason (title), count and the subject (data, written with PrefKeys.PlayerKeys).
 */
object SettingKeys {
    // 401 to 408 are new numbers, used by no other key.
    @JvmField val tagKey: BundleKey<String> = KeyFactory2.createKey(401, ConfigKeys.NAMES, String::class.java)
    @JvmField val nameKey: BundleKey<String> = KeyFactory2.createKey(402, ConfigKeys.NAMES, String::class.java)
    @JvmField val sizeKey: BundleKey<Int> = KeyFactory2.createKey(403, ConfigKeys.NAMES, Int::class.java)
    @JvmField val offsetKey: BundleKey<Int> = KeyFactory2.createKey(404, ConfigKeys.NAMES, Int::class.java)
    @JvmField val flagKey: BundleKey<Int> = KeyFactory2.createKey(405, ConfigKeys.NAMES, Int::class.java)
    @JvmField val titleKey: BundleKey<String> = KeyFactory2.createKey(406, ConfigKeys.NAMES, String::class.java)
    @JvmField val countKey: BundleKey<Int> = KeyFactory2.createKey(407, ConfigKeys.NAMES, Int::class.java)
    @JvmField val dataKey: BundleKey<PersistableBundle> = KeyFactory2.createKey(408, ConfigKeys.NAMES, PersistableBundle::class.java)
}

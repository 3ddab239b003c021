package app.activity.tasks

import android.os.PersistableBundle
import app.bundle.message.BundleKey

/**
 * The fields of a failure section: tier name, name, code, detail, flags, reason, count and the
 * subject (written with PrefKeys.DestinationKeys).
 */
object FailureKeys {
    // 401 to 408 are new numbers, used by no other key.
    @JvmField val tierKey: BundleKey<String> = BundleKeyFactory.createKey(401, ConfigKeys.NAMES, String::class.java)
    @JvmField val nameKey: BundleKey<String> = BundleKeyFactory.createKey(402, ConfigKeys.NAMES, String::class.java)
    @JvmField val codeKey: BundleKey<Int> = BundleKeyFactory.createKey(403, ConfigKeys.NAMES, Int::class.java)
    @JvmField val detailKey: BundleKey<Int> = BundleKeyFactory.createKey(404, ConfigKeys.NAMES, Int::class.java)
    @JvmField val flagKey: BundleKey<Int> = BundleKeyFactory.createKey(405, ConfigKeys.NAMES, Int::class.java)
    @JvmField val reasonKey: BundleKey<String> = BundleKeyFactory.createKey(406, ConfigKeys.NAMES, String::class.java)
    @JvmField val countKey: BundleKey<Int> = BundleKeyFactory.createKey(407, ConfigKeys.NAMES, Int::class.java)
    @JvmField val subjectKey: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(408, ConfigKeys.NAMES, PersistableBundle::class.java)
}

package app.activity.tasks

import android.os.PersistableBundle
import app.bundle.message.BundleKey
import app.bundle.message.BundleSpec

/**
 * A message whose extras are split into sections, each a PersistableBundle stored under one of
 * the [Keys]. [extra] is the data section that every message carries.
 */
interface BundleHolder {

    val extra: PersistableBundle

    val posData: PersistableBundle?

    val settingsData: PersistableBundle?

    val detailsData: PersistableBundle?

    /**
     * The sections of a message, in the order they are written. [PRIMARY] must be present and
     * non-empty.
     */
    object Keys : BundleSpec {
        // 201 to 205 are new numbers, used by no other key.
        @JvmField val data: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(201, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val pos: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(202, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val settings: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(203, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val details: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(204, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val responseKey: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(205, ConfigKeys.NAMES, PersistableBundle::class.java)
        @JvmField val PRIMARY: BundleKey<PersistableBundle> = data
        @JvmField val ALL: List<BundleKey<PersistableBundle>> = listOf(data, pos, settings, details, responseKey)

        fun getAll(): List<BundleKey<PersistableBundle>> = ALL
    }

    /**
     * The sections a request is built from: the action header goes to the data section, a
     * failure to the settings section and the result to the response section.
     */
    companion object {
        @JvmField val actionKey: BundleKey<PersistableBundle> = Keys.data
        @JvmField val failureKey: BundleKey<PersistableBundle> = Keys.settings
        @JvmField val posKey: BundleKey<PersistableBundle> = Keys.pos
        @JvmField val resultKey: BundleKey<PersistableBundle> = Keys.responseKey
        @JvmField val keys: BundleSpec = Keys
    }
}

package app.sdk.common.ipc.protocol

import android.os.PersistableBundle
import app.activity.tasks.ConfigKeys
import app.activity.tasks.BundleKeyFactory
import app.bundle.message.BundleKey

/**
 * Sub-sections of a request's action bundle.
 */
object RequestSections {
    // 601 is a new number, used by no other key.
    @JvmField val options: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(601, ConfigKeys.NAMES, PersistableBundle::class.java)
}

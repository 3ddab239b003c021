package app.sdk.common.ipc.protocol.keys

import android.os.PersistableBundle
import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A receipt: locale tag, scheme and merchant, carried by ConfigKeys.BundlePairKeys.
 */
object ReceiptKeys {
    @JvmField val locale: BundleKey<String> = ConfigKeys.BundlePairKeys.name
    @JvmField val scheme: BundleKey<PersistableBundle> = ConfigKeys.BundlePairKeys.firstBundle
    @JvmField val merchant: BundleKey<PersistableBundle> = ConfigKeys.BundlePairKeys.secondBundle
}

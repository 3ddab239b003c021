/*
 * Maps each field of a transaction onto one slot of ConfigKeys.BundleKeys, so that the code
 * writing a transaction bundle and the code reading it agree on where every field lies. Each
 * property only renames an existing key and creates none of its own. Giving two fields the same
 * slot would make one overwrite the other in the bundle.
 */
package app.sdk.common.ipc.protocol.keys

import android.os.PersistableBundle
import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * A transaction, carried by ConfigKeys.BundleKeys: the twelve text fields in the order
 * BundleMarshaller reads them, the timestamp, then the nested bundles.
 */
object TransactionKeys {
    @JvmField val requestId: BundleKey<String> = ConfigKeys.BundleKeys.first
    @JvmField val posReferenceNumber: BundleKey<String> = ConfigKeys.BundleKeys.second
    @JvmField val id: BundleKey<String> = ConfigKeys.BundleKeys.third
    @JvmField val batchNumber: BundleKey<String> = ConfigKeys.BundleKeys.fourth
    @JvmField val batchType: BundleKey<String> = ConfigKeys.BundleKeys.fifth
    @JvmField val sequenceNumber: BundleKey<String> = ConfigKeys.BundleKeys.sixth
    /**
     * The only Long among the scalar fields. It is declared between the text keys but uses the
     * duration slot, not a numbered text slot.
     */
    @JvmField val timestamp: BundleKey<Long> = ConfigKeys.BundleKeys.duration
    @JvmField val type: BundleKey<String> = ConfigKeys.BundleKeys.seventh
    @JvmField val state: BundleKey<String> = ConfigKeys.BundleKeys.eighth
    @JvmField val cvm: BundleKey<String> = ConfigKeys.BundleKeys.ninth
    @JvmField val reference: BundleKey<String> = ConfigKeys.BundleKeys.tenth
    @JvmField val terminalId: BundleKey<String> = ConfigKeys.BundleKeys.eleventh
    @JvmField val stan: BundleKey<String> = ConfigKeys.BundleKeys.twelfth
    /**
     * Every field from here on is a nested PersistableBundle, held in slots bundleOne to
     * bundleNine in declaration order.
     */
    @JvmField val cardData: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleOne
    @JvmField val amount: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleTwo
    @JvmField val merchant: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleThree
    @JvmField val card: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleFour
    @JvmField val schemeInfo: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleFive
    @JvmField val scheme: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleSix
    @JvmField val extras: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleSeven
    @JvmField val receipt: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleEight
    @JvmField val processing: BundleKey<PersistableBundle> = ConfigKeys.BundleKeys.bundleNine
}

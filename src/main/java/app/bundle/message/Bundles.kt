package app.bundle.message

import android.os.PersistableBundle

/**
 * Static-style access to the typed reads and writes of BundleKt, for callers that name the
 * bundle as the first argument.
 */
object Bundles {

    @JvmStatic
    fun <T> put(bundle: PersistableBundle, key: BundleKey<T>, value: T?) {
        bundle[key] = value
    }

    @JvmStatic
    fun <T> get(bundle: PersistableBundle, key: BundleKey<T>): T? = bundle[key]

    /**
     * Like [get], but a missing value throws InvalidBundleException naming the key.
     */
    @JvmStatic
    fun <T> require(bundle: PersistableBundle, key: BundleKey<T>, route: Version): T =
        bundle.getValue(key, route) ?: throw InvalidBundleException(route, bundle, key.key, null)

    @JvmStatic
    fun <T1, T2> requireBoth(bundle: PersistableBundle, first: BundleKey<T1>, second: BundleKey<T2>, route: Version): Pair<T1, T2> =
        Pair(require(bundle, first, route), require(bundle, second, route))

    /**
     * Reads under the decimal hash code of name, as BundleKt's get(String) does (in Kotlin the
     * bundle's own get(String) hides that extension).
     */
    @JvmStatic
    fun getString(bundle: PersistableBundle, name: String): String? =
        bundle.getValue(name.hashCode().toString(), String::class.java)

    @JvmStatic
    fun <T> getTyped(bundle: PersistableBundle, key: String, type: Class<T>, route: Version?): T? =
        bundle.getValue(key, type, route)

    @JvmStatic
    fun getAt(bundle: PersistableBundle, index: Int): PersistableBundle? = bundle[index]
}

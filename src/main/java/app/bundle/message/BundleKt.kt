/*
 * Operator extensions read typed values from a PersistableBundle by BundleKey, string hash or
 * index, and write non-null values through BundleMapper. Every read ends in the String-and-Class
 * getValue, which widens stored IntArrays back to byte, char or short arrays, and throws
 * InvalidBundleException on a type mismatch only when a route is given.
 */
@file:JvmName("BundleKt")

package app.bundle.message

import android.os.PersistableBundle
import app.component.resolve.BundleMapper

// Typed reads and writes of PersistableBundle values.

operator fun <T1, T2> PersistableBundle.get(
    first: BundleKey<T1>,
    second: BundleKey<T2>,
    route: Version? = null,
): Pair<T1?, T2?> = Pair(
    getValue(first, route),
    getValue(second, route))

/**
 * Reads under the decimal hash code of name, e.g. "a" is looked up as "97".
 */
operator fun PersistableBundle.get(name: String): String? =
    getValue(name.hashCode().toString(), String::class.java)

operator fun <T> PersistableBundle.set(key: BundleKey<T>, value: T?) {
    // A null value writes nothing, so any entry already under the key stays.
    value?.let {
        BundleMapper.writeValue(null, "", key.key, value, this)
    }
}

/**
 * Nested bundles sit under the index plus a dash, e.g. 3 is read as "3-".
 */
operator fun PersistableBundle.get(index: Int): PersistableBundle? =
    getValue("$index-", PersistableBundle::class.java)

operator fun <T> PersistableBundle.get(key: BundleKey<T>): T? =
    getValue(key, null)

fun <T> PersistableBundle.getValue(
    key: BundleKey<T>,
    route: Version? = null,
): T? = getValue(key.key, key.type, route)

fun <T> PersistableBundle.getValue(
    key: String,
    type: Class<T>,
    route: Version? = null,
): T? {
    val value = get(key) ?: return null
    return when {
        // Without a route, text stops at the first "|", e.g. "abc|def" reads as "abc"; with a
        // route the full text is returned.
        route == null &&
        CharSequence::class.java.isAssignableFrom(type) ->
            (value.toString().split("|", limit = 2)[0] as T)
        type == ByteArray::class.java && value is IntArray ->
            ByteArray(value.size) { value[it].toByte() } as T
        type == CharArray::class.java && value is IntArray ->
            CharArray(value.size) { value[it].toChar() } as T
        type == ShortArray::class.java && value is IntArray ->
            ShortArray(value.size) { value[it].toShort() } as T
        (if (type.isPrimitive) (type as Class<*>).kotlin.javaObjectType else type)
            .isInstance(value) -> value as T
        route != null -> throw InvalidBundleException(route, this, key, null)
        else -> null
    }
}

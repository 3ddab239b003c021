/*
 * Pairs a bundle key string with its value class, and prints as the key.
 */
package app.activity.tasks

import app.bundle.message.BundleKey

data class TypedKey<T>(override val key: String, override val type: Class<T>) : BundleKey<T> {

    override fun toString(): String = key
}

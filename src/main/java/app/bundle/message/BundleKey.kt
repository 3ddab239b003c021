/*
 * Pairs the string a bundle value is stored under with its class.
 */
package app.bundle.message

interface BundleKey<T> {

  val key: String

  val type: Class<T>
}

@file:JvmName("ComponentKeys")
package app.component.resolve

/**
 * The key of the app's own package, "io.renbeza": the one an intent falls back to when no other
 * key is given, and the only one a setup keeps once it is listed.
 */
@JvmField val Defaults = ComponentKey("io.renbeza", null)

fun defaultKey(): ComponentKey = Defaults

package app.util

/*
 * The Kotlin forms of the helpers in Names, Randoms and Throwables, under the names their callers
 * use.
 */

/**
 * A name with its identity: the class [namedWithIdentity] builds.
 */
typealias SimpleNamedIdentity = IdentityNameImpl

fun namedWithIdentity(name: String, identity: Any?): NamedIdentity = Names.namedWithIdentity(name, identity)

fun ByteArray.copyBytes(wipeSource: Boolean): ByteArray = Randoms.copyBytes(this, wipeSource)

/**
 * Overwrites the array with random values.
 */
fun ByteArray.wipe(): ByteArray = Randoms.fillBytes(this)

fun IntArray.wipe(): IntArray = Randoms.fillInts(this)

fun <T : Throwable> T.withCause(cause: Throwable?): T = Throwables.withCause(this, cause)

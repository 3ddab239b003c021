package io.renbeza.client

import java.security.PublicKey

/**
 * A public key of the Renbeza app, for encrypting secrets such as passwords before they are sent.
 */
interface RenbezaKey {

    val type: RenbezaKeyType

    val name: String

    val descriptor: Descriptor

    /**
     * When the key expires, in milliseconds since the epoch.
     */
    val expires: Long

    val publicKey: PublicKey

    /**
     * The encoded key.
     */
    val key: ByteArray

    /**
     * Encrypts the [value] and wipes it.
     */
    fun encrypt(value: IntArray): ByteArray

    /**
     * Encrypts the [value] and wipes it.
     */
    fun encrypt(value: ByteArray): ByteArray

    /**
     * Encrypts the [value] and wipes it.
     */
    fun encrypt(value: CharArray): ByteArray
}

/*
 * Encrypts values with an RSA public key built from X.509-encoded bytes, using PKCS#1 padding. The
 * bytes are taken in through copyBytes; the public key and then the cipher are built from them
 * lazily on first use. Each encrypt call locks the one shared cipher and passes its input to wipe
 * afterwards.
 */
package app.client.core

import app.util.copyBytes
import app.util.wipe
import io.renbeza.client.ClientUtil
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Objects
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException

internal class RsaRenbezaKey(
        override val type: RenbezaKeyType, override val name: String, override val descriptor: ClientDescriptor,
        override val expires: Long, key: ByteArray
) : RenbezaKey {

    internal val keyBytes = key.copyBytes(true)

    override val publicKey: PublicKey by lazy {
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }

    internal val cipher: Cipher by lazy {
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, publicKey)
        }
    }

    /**
     * The getter hands out a copyOf the bytes, so a caller's edits never reach the bytes the key
     * and cipher are built from.
     */
    override val key: ByteArray
        get() = keyBytes.copyOf()

    override fun encrypt(value: IntArray): ByteArray {
        // Each int keeps only its low 8 bits, so 0x1FF becomes 0xFF (-1).
        val bytes = ByteArray(value.size) { value[it].toByte() }
        value.wipe()
        // Cipher instances are not thread-safe; doFinal returns the cipher to its initialized
        // state for the next call.
        synchronized(cipher) {
            cipher.update(bytes)
            return cipher.doFinal().also { bytes.wipe() }
        }
    }

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun encrypt(value: ByteArray): ByteArray {
        synchronized(cipher) {
            cipher.update(value)
            return cipher.doFinal().also { value.wipe() }
        }
    }

    override fun encrypt(value: CharArray) = encrypt(ClientUtil.fromCharArray(value, true))

    override fun equals(other: Any?) = when {
        other !is RsaRenbezaKey -> false
        this === other -> true
        else -> name == other.name && type == other.type && descriptor == other.descriptor
    }

    /**
     * Hashing on a subset of the fields equals compares keeps equal keys hashing alike.
     */
    override fun hashCode() = Objects.hash(name, type)

    override fun toString() = "$name:$type"
}

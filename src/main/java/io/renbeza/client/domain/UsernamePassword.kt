package io.renbeza.client.domain

import app.util.Randoms
import io.renbeza.client.RenbezaKey

class UsernamePassword(
    val username: CharArray,
    val password: Password,
    override val unlockToken: CharArray? = null
) : RenbezaCredentials {

    companion object Factory {
        /**
         * Credentials with the [encrypted] password (one char a byte) for the [key]. With [wipe],
         * the encrypted bytes are overwritten once copied.
         */
        fun of(username: CharArray, encrypted: ByteArray, key: RenbezaKey, wipe: Boolean, unlockToken: CharArray?): UsernamePassword {
            val password = CharArray(encrypted.size) { (encrypted[it].toInt() and 0xFF).toChar() }
            if (wipe) Randoms.fillBytes(encrypted)
            return UsernamePassword(username, EncryptedPassword(key.name, password), unlockToken)
        }
    }
}

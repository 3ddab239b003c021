package io.renbeza.client.domain

/**
 * A password to be encrypted at a later step; the client does not send it (failure 310/40).
 */
class LateEncryptedPassword(password: CharArray) : Password(password)

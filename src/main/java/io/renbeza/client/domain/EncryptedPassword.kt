package io.renbeza.client.domain

/**
 * A password already encrypted with the Renbeza key named [name]; it is sent as it is.
 */
class EncryptedPassword(val name: String, password: CharArray) : Password(password)

package io.renbeza.client

enum class RenbezaKeyTypes : RenbezaKeyType {

    /**
     * For encrypting passwords.
     */
    PASSWORD
}

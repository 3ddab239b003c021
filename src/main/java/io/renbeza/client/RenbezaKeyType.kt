package io.renbeza.client

/**
 * The use of a [RenbezaKey], one of [RenbezaKeyTypes] or one this client does not know.
 */
interface RenbezaKeyType

package io.renbeza.client.domain

import io.renbeza.client.Output
import java.util.Locale

/**
 * The receipt of a transaction in [locale]: its fields by key (see [Keys]).
 */
interface Receipt : Output {
    val locale: Locale

    /**
     * The value of the field [key], e.g. "TERM" (the terminal id) or "STAN" (the audit number).
     */
    operator fun get(key: String): String?

    /**
     * The receipt as text.
     */
    fun format(): String

    /**
     * The keys of the receipt fields.
     */
    object Keys {
        val fields: Set<String> = setOf("TERM", "STAN")
    }
}

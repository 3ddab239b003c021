/*
 * Shortcuts that ask an output for its short string or JSON form.
 */
package io.renbeza.client

object OutputUtil {

    @JvmStatic
    fun toShortString(output: Output?): String? = output?.toOutput(OutputTypes.SHORT_STRING)
}

/**
 * This value as JSON.
 */
fun Output.toJson(): String? = toOutput(OutputTypes.JSON)

package io.renbeza.client

import android.os.PersistableBundle

/**
 * The output types every [Output] renders itself in.
 */
object OutputTypes {

    @JvmField
    val JSON: OutputType<String> = OutputTypeOf("JSON")

    /**
     * The full text, as toString gives it.
     */
    @JvmField
    val STRING: OutputType<String> = OutputTypeOf("STRING")

    @JvmField
    val SHORT_STRING: OutputType<String> = OutputTypeOf("SHORT_STRING")

    @JvmField
    val BUNDLE: OutputType<PersistableBundle> = OutputTypeOf("BUNDLE")

    /**
     * Asks the output for itself in this type.
     */
    private class OutputTypeOf<T>(private val name: String) : OutputType<T> {

        override fun outputFrom(output: Output?, indent: Int?, format: String?): T? = output?.toOutput(this, indent, format)

        override fun toString(): String = name
    }
}

package app.util

object Describer {

    fun simpleNameOf(value: Any?): String {
        return if (value != null) {
            // A Class is described by its own name, not as a Class.
            val jc = (value as? Class<*>) ?: value.javaClass
            jc.simpleName.let {
                when {
                    // Names shorter than 3 chars yield "".
                    it.length < 3 -> ""
                    // "ServiceImpl" becomes "Service".
                    it.endsWith("Impl") -> it.dropLast(4)
                    it.isEmpty() -> value.javaClass.superclass?.let { s -> simpleNameOf(s) } ?: it
                    else -> it
                }
            }
        } else {
            ""
        }
    }

    fun describe(instance: Any?, name: String, parts: Array<out Any?>, verbose: Boolean = false): String {
        return describe(instance, simpleNameOf(instance), name, parts, verbose)
    }
    fun describe(instance: Any?, parts: Array<out Any?>, verbose: Boolean = false): String {
        val name = if (instance is Named) instance.name else simpleNameOf(instance)
        return describe(instance, simpleNameOf(instance), name, parts, verbose)
    }

    /**
     * Builds "Name[hash; prefix; parts]"; verbose, disposed or an Error uses "<[...]>", and
     * disposed puts '!' before the identity hash, e.g. "Foo<[!1234; bar]>".
     */
    fun describe(instance: Any?, name: String, prefix: String?, parts: Array<out Any?>, verbose: Boolean = false): String {
        if (instance == null) return "<null>"
        val disposed = (instance as? Disposable)?.disposed ?: false
        val more = verbose || disposed || instance is Error
        return StringBuilder(name)
            .append(if (more) "<[" else "[")
            .append(if (disposed) "!" else "")
            .append("${System.identityHashCode(instance)}")
            .run {
                when {
                    // The prefix is left out when blank or equal to the name.
                    prefix.isNullOrBlank() || prefix == name -> this
                    else -> append("; ").append(prefix)
                }
            }
            .run {
                parts.fold(this) { acc, value ->
                    val str = if (value is CharSequence) {
                        // Blank text and nulls are skipped, as is any value whose text contains
                        // "Lazy value not", such as an uninitialized Kotlin Lazy.
                        value.takeIf { it.isNotBlank() }
                    } else {
                        value?.toString()?.takeUnless { "Lazy value not" in it }
                    }
                    if (str != null) acc.append("; ").append(str) else acc
                }
            }
            .let {
                if (more) it.append("]>") else it.append("]")
            }
            .toString()
    }

}

/*
 * Builds short text descriptions of objects. simpleNameOf trims a class name. The describe
 * overloads all end in the one that takes a name and a prefix, which writes "Name[hash; prefix;
 * parts]" with the identity hash, and "Name<[ ... ]>" when verbose, disposed or an Error.
 */
package app.util

object Describer {

    fun simpleNameOf(value: Any?): String {
        return if (value != null) {
            // A Class argument is named after itself rather than after java.lang.Class.
            val jc = (value as? Class<*>) ?: value.javaClass
            jc.simpleName.let {
                when {
                    // An empty simple name, as for an anonymous class, falls back to the
                    // superclass's name.
                    it.isEmpty() -> value.javaClass.superclass?.let { s -> simpleNameOf(s) } ?: it
                    // Names of one or two characters give an empty string.
                    it.length < 3 -> ""
                    it.endsWith("Impl") -> it.dropLast(4)
                    else -> it
                }
            }
        } else {
            ""
        }
    }

    /**
     * The simple name followed by the non-blank parts, without the identity hash: "Name[a; b]".
     */
    fun simpleNameOf(value: Any?, vararg parts: Any?): String {
        if (parts.isEmpty()) return simpleNameOf(value)
        // Null and blank parts are dropped: parts "a", null, " " and 3 give "Name[a; 3]".
        return parts.mapNotNull { it?.toString()?.takeIf { str -> str.isNotBlank() } }.joinToString("; ", simpleNameOf(value) + "[", "]")
    }

    fun describe(instance: Any?, name: String, parts: Array<out Any?>, verbose: Boolean = false): String {
        // The given name is shown as the prefix after the hash.
        return describe(instance, simpleNameOf(instance), name, *parts, verbose = verbose)
    }
    @JvmStatic
    fun describe(instance: Any?, parts: Array<out Any?>, verbose: Boolean = false): String {
        // A Named instance shows its own name as the prefix.
        val name = if (instance is Named) instance.name else simpleNameOf(instance)
        return describe(instance, simpleNameOf(instance), name, *parts, verbose = verbose)
    }

    /**
     * Default-argument bridge for Java callers of [describe]: bit 2 of the mask selects
     * verbose = false.
     */
    @JvmStatic
    fun describe(instance: Any?, parts: Array<out Any?>, verbose: Boolean, defaultsMask: Int, ignored: Any?): String {
        return describe(instance, parts, if ((defaultsMask and 2) != 0) false else verbose)
    }

    @JvmStatic
    fun describe(instance: Any?, name: String, prefix: String?, vararg parts: Any?, verbose: Boolean = false): String {
        if (instance == null) return "<null>"
        // A disposed instance gets "!" before its hash.
        val disposed = (instance as? Disposable)?.disposed ?: false
        val more = verbose || disposed || instance is Error
        return StringBuilder(name)
            .append(if (more) "<[" else "[")
            .append(if (disposed) "!" else "")
            .append("${System.identityHashCode(instance)}")
            .run {
                when {
                    // The prefix is left out when it is blank or the same as the class name.
                    prefix.isNullOrBlank() || prefix == name -> this
                    else -> append("; ").append(prefix)
                }
            }
            .run {
                parts.fold(this) { acc, value ->
                    val str = if (value is CharSequence) {
                        value.takeIf { it.isNotBlank() }
                    } else {
                        // Blank text parts, null parts and any part whose text contains "Lazy
                        // value not" are left out. A disposed Foo with prefix "p" and part "a"
                        // gives "Foo<[!123; p; a]>".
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

/**
 * Describes this object with [Describer.describe]: its name, identity hash and the given parts.
 */
fun Any?.describe(vararg parts: Any?, verbose: Boolean = false): String = Describer.describe(this, parts, verbose)

/**
 * Describes this object with the given field values, as [describe] does.
 */
fun Any?.describeFields(vararg fields: Any?): String = Describer.describe(this, fields)

/**
 * The simple name of this object, followed by the given parts.
 */
fun Any?.simpleNameOf(vararg parts: Any?): String = Describer.simpleNameOf(this, *parts)

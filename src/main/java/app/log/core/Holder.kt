/*
 * Pairs a mutable value with a lock object, which is a fresh Object unless one is given.
 */
package app.log.core

class Holder<T>(
    var value: T,
    val lock: Any
) {
    constructor(value: T): this(value, Any())

    override fun toString(): String {
        return "$value"
    }
}

/*
 * Builds a hierarchical tag name by joining a parent's full tag and a child name with the
 * separator, and keeps the first segment as root; child derives a further Tag from this one.
 */
package app.log.core

import app.log.LogClock
import app.log.LogTag
import java.util.concurrent.atomic.AtomicInteger

class Tag(
    tag: LogTag?,
    val separator: String,
    val hierarchical: Boolean,
    val clock: LogClock,
    parentFull: String,
    childName: String?
) {
    val full: String = FACTORY.build(null, separator, parentFull, childName)

    // leading segment of the full tag, before the first separator
    val root: String = full.split(separator, limit = 2)[0]

    fun child(name: String): Tag {
        // No new Tag is made when the tag is not hierarchical, or when name is already the whole
        // tag or its last segment: full "app.net" with child "net" returns this.
        return if (!hierarchical || full == name || full.endsWith("$separator$name")) {
            this
        } else {
            Tag(null, separator, hierarchical, clock, full, name)
        }
    }

    override fun toString(): String {
        return full
    }

    class TagFactory {
        fun build(tag: LogTag?, separator: String, parent: String, name: String?): String {
            if (tag != null) {
                throw NullPointerException()
            }
            // A blank name keeps the parent; with separator ".", parent "app" and name "net" give
            // "app.net", while "#1" is appended directly as "app#1".
            return if (name.isNullOrBlank()) {
                parent
            } else if (name == parent || name.startsWith(parent + separator)) {
                name
            } else {
                "$parent${if (name[0].isLetterOrDigit()) separator else ""}$name"
            }
        }
    }

    companion object {
        val FACTORY = TagFactory()
        val counter = AtomicInteger(0)
    }

}

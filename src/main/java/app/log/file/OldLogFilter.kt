/*
 * Accepts only files whose name starts with prefix and whose last-modified time is nonzero and
 * earlier than cutoff; File reports 0 when the time is unavailable, so such files are kept.
 */
package app.log.file

import java.io.File
import java.io.FilenameFilter

class OldLogFilter(
    val prefix: String,
    val cutoff: Long
) : FilenameFilter {

    override fun accept(
        dir: File,
        name: String
    ): Boolean {
        return if (name.startsWith(prefix)) {
            val file = File(
                dir,
                name
            )
            val lastModified = file.lastModified()
            lastModified != 0L && lastModified < cutoff
        } else {
            false
        }
    }

}

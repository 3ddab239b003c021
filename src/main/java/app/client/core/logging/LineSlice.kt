/*
 * Names an inclusive range of lines in a source. It may hold an open reader and a position, which
 * pass to each slice cut from it.
 */
package app.client.core.logging

import java.io.BufferedReader
import java.io.IOException
import java.util.Objects

class LineSlice(
   val source: String,
   val startLine: Int,
   val endLine: Int
) {
   var reader: BufferedReader? = null
   var position: Int = 0
   val lineCount = endLine - startLine + 1

   fun slice(startLine: Int, lineCount: Int): LineSlice {
      return LineSlice(source, startLine, startLine + lineCount - 1).also {
         it.reader = reader
         it.position = position
         reader = null
      }
   }

   fun close(): Boolean {
      // The field is cleared before closing, so a close that throws still drops the reader. False
      // means no reader was held or closing failed.
      try {
         reader?.let {
            reader = null
            it.close()
            return true
         }
      } catch (ignored: IOException) {}
      return false
   }

   /**
    * Equality and the hash ignore the reader and position.
    */
   override fun equals(other: Any?): Boolean {
      if (other !is LineSlice) return false
      if (this === other) return true
      return source == other.source &&
               startLine == other.startLine &&
               endLine == other.endLine
   }

   override fun hashCode(): Int {
      return Objects.hash(source, startLine, endLine)
   }

   override fun toString(): String {
      return "[$startLine, $endLine]"
   }
}

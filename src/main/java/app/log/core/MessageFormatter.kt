/*
 * Turns a message and its arguments into one line of text for a log entry. An Int message is read
 * as a string resource id, and other messages go through toString. Arguments are matched to an
 * OutputFormatter by their class, their superclasses and their non-platform interfaces, then
 * applied to the message with String.format. A throwable adds its converted text and stack trace,
 * and the scope's messageFormatter gets the last word. Converter lookups are cached in converters
 * and throwable text in throwableCache, so both keep state across calls.
 */
package app.log.core

import android.content.res.Resources
import app.log.LevelBounds
import app.log.LogSettings
import app.log.OutputFormatter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.WeakHashMap

/**
 * Message formatting utility class
 *
 * @param scope settings that supply converters, resources and the message post-formatter
 * @param leveler level filter applied to [LevelBounds] arguments
 */
internal class MessageFormatter(private val scope: LogSettings, private val leveler: Leveler) {

  /**
   * Seeded from formatters in its order. It also caches lookups per type, including null for types
   * that have no converter.
   */
  private val converters: MutableMap<Class<*>, OutputFormatter?> = LinkedHashMap<Class<*>, OutputFormatter?>().apply {
    putAll(scope.formatters)
  }

  /**
   * Weak keys let an entry go once its exception is no longer referenced elsewhere.
   */
  private val throwableCache = WeakHashMap<Throwable, String>()

  fun format(level: Int, log: String, msg: Any?, vararg args: Any?): String {
    val args = args.copyOf()
    fun resolve(subject: Any?, isMessage: Boolean): String {
      val pattern = resolveMessage(log, subject, true)
      // Only the message is formatted with arguments, and only when there are any. Without
      // arguments, a pattern such as "100%" is returned as written.
      return if (isMessage && args.isNotEmpty()) {
        val converted: Array<Any?> = convertArguments(level, log, *args)
        try {
          pattern.format(*converted)
        }
        catch (e: Exception) {
          LogHelper.logWithDefaults(log, "Message format failed: '$pattern'", e, 0, converted, 8, null)
          // If formatting fails and scope.level is above 0, the raw pattern is kept. Otherwise the
          // raw arguments are listed, so "x=%d" with ("a", 2) becomes "x=%d {a, 2}".
          if (scope.level > 0) pattern else {
            val accumulator = StringBuilder(pattern)
            accumulator.append(" {")
            args.forEachIndexed { i, arg ->
              try {
                if (i > 0) accumulator.append(", ")
                accumulator.append(arg)
              }
              catch (e: Exception) {
                LogHelper.logWithDefaults(log, "Argument toString failed", e, 0, args, 8, null)
                accumulator.append("<exception>")
              }
            }
            accumulator.append('}')
            accumulator.toString()
          }
        }
      }
      else {
        pattern
      }
    }

    val text = resolve(msg, args.isNotEmpty())
    // When the post-formatter returns null, the unprocessed text is used.
    return scope.messageFormatter?.invoke(scope, text) ?: text
  }

  /**
   * Formats logging call arguments
   *
   * @param level current entry level
   * @param log tag of the entry
   * @param args arguments to format
   * @return arguments with their converters applied; arguments without a converter are returned as is
   */
  private fun convertArguments(level: Int, log: String, vararg args: Any?): Array<Any?> {
    return Array(args.size) { i ->
      var arg = filterByLevel(level, args[i])
      if (arg != null) {
        if (converters.isEmpty()) {
          arg
        } else {
          // An array is treated as a list so that its element type can pick the converter.
          if (arg is Array<*>) {
            arg = arg.asList()
          }
          // A collection is matched by the class of its first element. An empty list, or one whose
          // first element is null, falls back to the collection's own class.
          val argType: Class<*>? = if (arg is Collection<*>) {
            arg.firstOrNull()?.javaClass
          } else {
            null
          }
          val type = argType ?: arg.javaClass
          val converter = findConverter(type).first
          // Misses are stored as null so the hierarchy walk is not repeated. A converter found
          // through a supertype is stored under the exact type unless that type already has an
          // entry.
          if (converter == null || type !in converters) {
            converters[type] = converter
          }
          if (converter != null) {
            FormattedValue(leveler, level, log, converter, arg)
          } else {
            arg
          }
        }
      } else {
        null
      }
    }
  }

  private fun formatThrowable(level: Int, log: String, exception: Throwable, includeHead: Boolean): String {
    val cached = throwableCache[exception]
    if (cached != null) {
      // An exception seen before yields only its stored text and "[logged at ...]" stamp, without
      // the stack trace.
      return if (includeHead) "\n$cached" else cached
    }
    // The whole cache is dropped once it holds more than 16 entries.
    if (throwableCache.size > 16) {
      throwableCache.clear()
    }
    val head = exception.toString()
    val type = exception.javaClass
    var converter = findConverter(type).first
    if (converter == null || type !in converters) {
      converters[type] = converter
    }
    val message = (if (converter == null) null else converter.format(leveler, level, log, exception, true)) ?: head
    throwableCache[exception] = message + " [logged at " + System.currentTimeMillis() + "]"
    val result = StringWriter()
    val stream = PrintWriter(result, false)
    if (includeHead) stream.print(" \n")
    // When no converter changed the text, printStackTrace alone already starts with the toString
    // head.
    if (message != head) {
      stream.print(message)
      stream.print(if (includeHead) "\n" else ": ")
    }
    exception.printStackTrace(stream)
    stream.close()
    return result.toString()
  }

  private fun resolveMessage(log: String, any: Any?, content: Boolean): String {
    // With content set, null and blank messages become "null"; otherwise they become "".
    if (any == null) return if (!content) "" else "null"
    if (any !is Int) return try {
      val message = any.toString()
      if (message.isBlank()) if (!content) "" else "null" else message
    }
    catch (e: RuntimeException) {
      LogHelper.logWithDefaults(log, "Message toString failed", e, 0, arrayOf(any), 8, null)
      ""
    }
    return try {
      // Without an application or its resources, the id's decimal value is used.
      val resolved = scope.application?.resources?.getString(any)
      if (resolved == null) any.toString() else resolved
    }
    catch (e: Resources.NotFoundException) {
      LogHelper.logWithDefaults(log, "Message resolve failed", e, 0, arrayOf(any), 8, null)
      "<$any>"
    }
  }

  private fun findConverter(type: Class<*>?): Pair<OutputFormatter?, Boolean> {
    var current = type
    // Classes are checked before their interfaces, and the walk stops at Object. A type cached as
    // null ends the search with (null, true), so later lookups stop at that cached entry.
    while (current != null && Any::class.java != current) {
      val converter = converters[current]
      if (converter != null) {
        return Pair(converter, true)
      }
      else if (current in converters) {
        return Pair(null, true)
      }
      else {
        // Interfaces whose names start with java, android or kotlin are skipped.
        for (interfaceType in current.getInterfaces().filter { !it.name.startsWith("java") && !it.name.startsWith("android") && !it.name.startsWith("kotlin") }) {
          val pair = findConverter(interfaceType)
          if (pair.second) {
            return pair
          }
        }
      }
      current = current.superclass
    }
    return Pair(null, false)
  }

  fun formatWithThrowable(level: Int, log: String, msg: Any?, error: Throwable?, vararg args: Any?): String {
    val isEmpty = msg == null || msg is CharSequence && msg.isBlank()
    return when {
      error == null ->
        format(level, log, msg, *args)
      // A null or blank message with an error yields only the throwable text, with no leading
      // newline.
      isEmpty -> {
        if (filterByLevel(level, error) != null)
          formatThrowable(level, log, error, false)
        else ""
      }
      else -> {
        val message = format(level, log, msg, *args)
        if (filterByLevel(level, error) != null)
          message + formatThrowable(level, log, error, true)
        else message
      }
    }
  }

  /**
   * LevelBounds values are dropped when below min for this level, when the scope's min filters
   * them out, or when max is below the scope level.
   */
  private fun filterByLevel(level: Int, msg: Any?): Any? {
    if (msg is LevelBounds) {
      if (!leveler.shouldLog(level, msg.min)) return null
      if (!leveler.shouldLog(level, scope.min)) return null
      val max = msg.max
      if (max != null && max < scope.level) return null
    }
    return msg
  }

  override fun toString(): String = "Formatter[${System.identityHashCode(this)}; converters: ${converters.size}]"
}

package app.log.core

import app.log.Log
import app.log.LogLevels
import app.log.LogRecord
import app.log.LogSettings
import app.log.OutputFormatter
import app.log.SoftLog
import java.io.Flushable

/**
 * Default logger implementation.
 *
 * Entries are formatted through a [FormatterKey] shared with derived loggers and passed on to a [LinePrinter].
 */
internal class DefaultLogger private constructor(private val tagInfo: Tag, internal val leveler: Leveler, private val handler: LinePrinter): SoftLog {

  /** Original logger constructor */
  constructor (settings: LogSettings, tag: String, child: String?, level: Int, sink: Log): this(
    Tag(sink.options.formatter, sink.options.tagSeparator, sink.options.isDetailed,  sink.options.clock, tag, child),
    Leveler(sink.options.levelFilter, level),
    if (sink is Iterable<*>) {
      // An iterable sink fans entries out to each of its members.
      LinePrinter.CompositePrinter(sink)
    }
    else {
      val options = sink.options
      val length = options.lineLength
      // Single-line printing is used only for sinks that neither split lines nor set a line
      // length. A missing length otherwise becomes Int.MAX_VALUE.
      if (length == null && !options.isMultiline) {
        LinePrinter.SingleLinePrinter(sink)
      }
      else {
        LinePrinter.MultilinePrinter(sink, length ?: Int.MAX_VALUE)
      }
    }
  ) {
    // The primary constructor has no body, so scopeRef is assigned here. leveler is already set
    // when FormatterKey reads it.
    scopeRef = Holder(FormatterKey(settings, this))
  }

  /** Constructor for derived loggers that share the source's printer and formatter */
  private constructor(tag: Tag, leveler: Leveler, source: DefaultLogger): this(tag, leveler, source.handler) {
    // Derived loggers share the holder, so a scope change reaches all of them.
    scopeRef = source.scopeRef
  }

  /** Constructor for a logger with additional converters */
  private constructor(source: DefaultLogger, converters: Map<Class<*>, OutputFormatter>): this(source.tagInfo, source.leveler, source.handler) {
    // A separate holder keeps the added converters out of the source logger.
    scopeRef = Holder(FormatterKey(source.settings().withFormatters(converters), this))
  }

  private lateinit var scopeRef: Holder<FormatterKey>

  /**
   * Current settings scope, read under the holder's lock
   */
  override fun settings(): LogSettings = synchronized(scopeRef.lock) { scopeRef.value }.scope

  override fun level(): Int = leveler.level

  override fun tag(): String = tagInfo.full

  override fun options(): LogLevels = leveler.levels

  override fun parent(): DefaultLogger = atLevel(if (leveler.level == leveler.levels.unsetLevel) leveler.levels.maxLevel else leveler.level - 1)

  override fun target(): Log = handler.target

  override val log: SoftLog
    get() = this

  override fun flush() {
    val target = target()
    if (target is Flushable) {
      try {
        target.flush()
      }
      catch (e: Exception) {
        // flushing is best-effort
      }
    }
  }
  override fun println(message: String?) {
    if (!message.isNullOrBlank())
      // Null or blank text is skipped. The sink's printLevel is used as the level.
      log(handler.target.options.printLevel, tag = null, tr = null, message = message)
  }

  override fun atLevel(level: Int?): DefaultLogger {
    // An unchanged or null level returns this instead of allocating.
    return if (level == null || leveler.level == level) this else DefaultLogger(tagInfo, leveler.withLevel(level), this)
  }

  override fun withFormatters(map: Map<Class<*>, OutputFormatter>): SoftLog {
    return if (map.isEmpty()) return this else DefaultLogger(this, map)
  }

  override fun withTag(tag: String): SoftLog {
    val log = tagInfo.child(tag)
    // A child whose tag resolves to the same tag is this logger.
    return if (tagInfo == log) this else DefaultLogger(log, leveler, this)
  }

  override fun isLevelEnabled(level: Int) = leveler.isLevelEnabled(level)

  override fun isEntryEnabled(metadata: LogRecord, level: Int): Boolean = leveler.isEntryEnabled(metadata, level)

  /**
   * Formats a message at the logger's level.
   *
   * @param msg message to format
   * @param args format arguments
   *
   * @return final formatted message
   */
  override fun formatMessage(msg: Any?, vararg args: Any?): String = scopeRef.value.formatter.format(leveler.level, tagInfo.full, msg, *args)

  /** Formats a message with an optional exception at the logger's level.
   *
   *  @param msg message to format
   *  @param tr optional exception (to format besides regular)
   *  @param args format arguments
   *
   *  @return final formatted message
   */
  override fun formatError(tr: Throwable?, msg: Any?, vararg args: Any?): String = scopeRef.value.formatter.formatWithThrowable(leveler.level, tagInfo.full, msg, tr, *args)

  /**
   * Logging core call
   *
   * @param level requested level; the default level is used when it is out of the leveler's range
   * @param tag optional tag override
   * @param tr Throwable to log (has to be provided along with message to support custom formatting)
   * @param message to format
   * @param args arguments for formatted output
   */
  fun log(level: Int, tag: String?, tr: Throwable?, message: Any?, vararg args: Any?): DefaultLogger {
    // Taking one snapshot under the lock makes scope and formatter come from the same key.
    val key = synchronized(scopeRef.lock) { scopeRef.value }
    val scope = key.scope

    val cached = leveler
    // A disposed scope drops every entry.
    val filtered = if (scope.disposed) null else {
      // The default level, or anything outside minLevel..maxLevel, resolves to defaultLevel. With
      // range 2..6, level 9 becomes defaultLevel.
      val resolved = if (level == cached.defaultLevel || cached.minLevel > level || level > cached.maxLevel) cached.defaultLevel else level
      if (cached.shouldLog(resolved, scope.min)) resolved else null
    }
    if (filtered != null) {
      val (syncTime, localTime) = tagInfo.clock()
      // The counter gives each entry an increasing sequence number. The entry's tag is the full
      // tag with the override, read by the sinks as the detailed tag; its root is the root tag.
      // Non-hierarchical tags ignore the tag override.
      val entry = LogEntry(Tag.counter.incrementAndGet(), syncTime, localTime, filtered, if (!tagInfo.hierarchical) tagInfo.root else Tag.FACTORY.build(null, tagInfo.separator, tagInfo.full, tag), tagInfo.root, Thread.currentThread().name, null)

      val msg = key.formatter.formatWithThrowable(entry.priority, entry.tag, message, tr, *args)
      handler.print(settings(), entry, msg, tr, *args)
    }
    return this
  }

  override fun warnAt(level: Int, message: Any?, vararg args: Any?): SoftLog = log(level, tag = null, null, message, *args)

  override fun warnAtWithError(level: Int, tr: Throwable?, message: Any?, vararg args: Any?): SoftLog = log(level, tag = null, tr, message, *args)

  override fun logAtLevel(level: Int, message: Any?, vararg args: Any?): SoftLog = log(level, tag = null, null, message, *args)

  override fun logAtLevelWithError(level: Int, tr: Throwable?, message: Any?, vararg args: Any?): SoftLog = log(level, tag = null, tr, message, *args)

  override fun logTo(log: String?, level: Int, message: Any?, vararg args: Any?): SoftLog = log(level, log, null, message, *args)

  override fun logToWithError(log: String?, level: Int, tr: Throwable?, message: Any?, vararg args: Any?): SoftLog =
    log(level, log, tr, message, *args)

  override fun toString(): String =
    "Logger[${System.identityHashCode(this)}; tag: $tagInfo; leveler: $leveler; $scopeRef]"

  companion object {

    @JvmField
    val defaultLevels = LogSinks.noOp
  }
}

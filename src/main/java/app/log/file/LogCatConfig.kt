package app.log.file

import app.log.ExtendedOptions
import app.log.LogClock
import app.log.LogOptions
import app.log.LogLevels
import app.log.LogTag

/**
 * LogCat sink configuration.
 *
 * @param separator the tag separator ("-" by default)
 * @param level the log level
 * @param clockSource clock to use; when null the default clock of [LogOptions] is used
 */
public open class LogCatConfig(private val separator: String = "-", private val level: Int = 5, clockSource: LogClock? = null): LogOptions {

  /**
   * LogCat levels and their names, shared by all configurations.
   */
  public companion object LogCatLevels : ExtendedOptions {
    /** LogCat error level. */
    public const val errorLevel: Int = 6

    /** LogCat verbose level. */
    public const val verboseLevel: Int = 2

    /**
     * Built once on first use. PUBLICATION mode may run this more than once under contention, but
     * only one instance is ever published.
     */
    override val appLevels: ExtendedOptions.AppLevels by lazy(LazyThreadSafetyMode.PUBLICATION) { LogCatAppLevels(errorLevel, 5, 4, 3, verboseLevel, Int.MIN_VALUE) }

    override val maxLevel: Int
      get() = errorLevel
    override val minLevel: Int
      get() = verboseLevel
    override val unsetLevel: Int
      get() = Int.MIN_VALUE

     /**
      * Unknown levels map to null. When padded, names are padded to 7 characters, the length of
      * "verbose", so "warn" becomes "warn   ".
      */
     override fun formatLevel(level: Int, padded: Boolean): String? {
      val name = when (level) {
        errorLevel -> "error"
        5 -> "warn"
        4 -> "info"
        3 -> "debug"
        verboseLevel -> "verbose"
        Int.MIN_VALUE -> "none"
        else -> null
      }
      return if (padded) name?.padEnd(7) else name
    }

    override fun toString(): String {
      return "LogCatLevels[$errorLevel=${formatLevel(errorLevel)}; $verboseLevel=${formatLevel(verboseLevel)}]"
    }
  }

  /**
   * App levels reported by [LogCatLevels].
   */
  public class LogCatAppLevels(error: Int, warning: Int, info: Int, debug: Int, verbose: Int, none: Int): ExtendedOptions.AppLevels {
    /**
     * These values are fixed at 4, 5 and 6, whatever the constructor arguments are.
     */
    override val logLevel: Int
      get() = 4
    override val failureLevel: Int
      get() = 5
    override val error: Int
      get() = 6
  }

  override val logLevel: Int
    get() = this.level

  override val formatter: LogTag?
    get() = null

  /**
   * This is the verbose level (2). The cast always succeeds because levelFilter always returns
   * LogCatLevels.
   */
  override val printLevel: Int
    get() = (levelFilter as LogCatLevels).minLevel

  override val lineLength: Int? = 4000

  override val levelFilter: LogLevels
    get() = LogCatLevels

  override val tagSeparator: String
    get() = this.separator

  override val clock: LogClock

  override val isStructured: Boolean
    get() = true

  override val isMultiline: Boolean
    get() = true

  override val isDetailed: Boolean
    get() = true

  /**
   * Without a clock source, the default clock of [LogOptions] is taken.
   */
  init {
    this.clock = clockSource ?: super.clock
  }

  override fun toString(): String = "LogCatConfig[$LogCatLevels]"
}

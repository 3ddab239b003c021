package app.log.core

import app.log.LogSettings
import java.util.Objects

/**
 * Pairs a settings scope with the formatter built for it.
 */
internal class FormatterKey(val scope: LogSettings, logger: DefaultLogger) {
  val formatter = MessageFormatter(scope, logger.leveler)

  /**
   * Keys are equal when they share the scope, or their scopes match on level, min and
   * formatters, and their message formatters are also equal.
   */
  override fun equals(other: Any?): Boolean {
    val baseline = other as? FormatterKey ?: return false

    return this === baseline || (scope === baseline.scope
      || (scope.level == baseline.scope.level && scope.min == baseline.scope.min && scope.formatters == baseline.scope.formatters)) && formatter == baseline.formatter
  }

  override fun hashCode(): Int = Objects.hash(System.identityHashCode(scope), formatter)

  override fun toString(): String = "formatter: $formatter; scope: ${System.identityHashCode(scope)}"
}

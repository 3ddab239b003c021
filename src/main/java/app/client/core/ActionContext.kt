/*
 * Holds an action together with its descriptor, optional extra, detail and source values, and a
 * mutable copy of the descriptor's params. validate checks a single value against a filter and
 * returns a code and a detail, where the first failing check decides the result. resolvePrivileges
 * picks one Privileges from the Require annotations that PrivilegeUtils finds. takeFlag reads
 * entries from the pending copy and removes exclusive ones, so later calls see them as absent.
 */
package app.client.core

import app.bundle.message.Resolution
import app.client.core.PrivilegeUtils.NON_ALPHANUMERIC
import app.client.core.PrivilegeUtils.OK_RESULT
import app.sdk.client.core.marshal.EnumParser
import app.client.request.NamedKey
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import java.util.UUID

/** A meta data container for an action. */
class ActionContext<A : Action<*>>(
  val action: A,
  val config: ActionDescriptor<A>,
  val extra: Any? = null,
  val detail: Any? = null,
  val source: Any? = null
) {

  /**
   * A copy of config.params in insertion order, so takeFlag can remove entries without changing
   * the descriptor's own map.
   */
  val pending: MutableMap<Resolution, Any> = LinkedHashMap(config.params)

  /**
   * Returns a code and a detail, and OK_RESULT (null to null) means valid. With no option, any
   * non-null value is rejected. A null value passes only if the option is inclusive. A
   * RequestFailure passes its own detailedCode through.
   */
  fun validate(value: Any?, option: ActionDescriptor.ActionFilter?, check: Int, compat: ClientCompatibility?, capabilities: CapabilitiesImpl?): Pair<Int?, Any?> {
    if (option == null) {
      if (value != null) {
        return 1001 to "!$value"
      }
    } else if (value == null) {
      if (!option.inclusive) {
        return 1000 to "!null"
      }
    } else {
      if (value is RequestFailure) {
        return (value.detailedCode to null)
      }

      // The protocol check runs only when check is nonzero, capabilities are given and compat is
      // FULL, and tag is the minimum version; for example protocolVersion 3 with tag 5 returns
      // 1008.
      if (check != 0 && capabilities != null) {
        if (compat == ClientCompatibility.FULL) {
          option.tag?.let {
            if (capabilities.descriptor.protocolVersion < it) {
              return 1008 to "!compatible: ${capabilities.descriptor.protocolVersion} < ${option.tag}: $value"
            }
          }
        }
      }

      // threshold chooses the kind of check: 1 for strings, 3 for UUIDs, 2 for enum-like keys, and
      // any other value for amounts and schemes.
      when (option.threshold) {
        1 -> {
          if (value !is String) {
            return 1040 to "!${value::class.java.simpleName}"
          }
          if (value.isBlank()) {
            return 1000 to "!empty"
          }
          // Any character outside letters and digits fails; "ab-1" returns 1041 because of the
          // '-', while "ab12" passes on.
          if (NON_ALPHANUMERIC.containsMatchIn(value)) {
            return 1041 to "!$value: ${NON_ALPHANUMERIC.pattern}"
          }
          // For example "abcdef" with maxLevel 4 returns 1042 with the detail "!abcdef: 6 > 4"; a
          // null maxLevel allows any length.
          option.maxLevel?.let {
            if (value.length > it) {
              return 1042 to "!$value: ${value.length} > $it"
            }
          }
        }
        3 -> {
          // A UUID instance falls through to OK_RESULT; any other value passes only if its
          // toString parses as a UUID.
          if (value !is UUID) {
            try {
              UUID.fromString(value.toString())
              return OK_RESULT
            } catch (exc: Exception) {
              return 1050 to "!$value: UUID"
            }
          }
        }
        2 -> {
          // A NamedKey is used as it is; for other values the value's class must implement exactly
          // one interface, which EnumParser is given with the value's text. A parse exception, or
          // zero or several interfaces, ends in 1006.
          val key = when (value) {
            is NamedKey -> value
            else -> value::class.java.interfaces.singleOrNull()?.let {
              try {
                EnumParser.parse(it, value.toString())
              } catch (exc: Exception) {
                null
              }
            }
          } ?: return 1006 to "!type: $value"

          // Any key that is a NamedKey, including one passed in directly, is rejected with 1005;
          // only a parsed key of another type passes.
          if (key is NamedKey) {
            return 1005 to "!unknown: $value"
          }
        }
        else -> {
          if (value is Amount) {
            // A negative amount is rejected before its currency is looked up, and the currency
            // check is skipped without capabilities.
            if (value.value < 0) {
              return 1010 to "$value < 0 ${value.currency}"
            }
            if (capabilities != null && !capabilities.currencies.contains(value.currency)) {
              return 1020 to "$value != ${capabilities.currencies}"
            }
          } else if (value is Scheme) {
            if (capabilities != null) {
              // NO_SCHEME always passes here, and other schemes need a matching id in
              // capabilities.schemes; without capabilities only a negative id fails, with a null
              // detail.
              if (value != Scheme.NO_SCHEME) {
                capabilities.schemes.firstOrNull { it.id == value.id }
                  ?: return 1030 to "$value != ${capabilities.schemes}"
              }
            } else if (value.id < 0) {
              return 1030 to null
            }
          }
        }
      }
    }

    return OK_RESULT
  }

  /**
   * With several privileges, a non-null privilegesFactory result wins; otherwise the first with
   * late false is taken when extra is set, or with late true when it is null, falling back to the
   * first one found.
   */
  fun resolvePrivileges(): Privileges? {
    val privileges = PrivilegeUtils.privilegesOf(action, config.actionClass)
    return when {
      privileges.isEmpty() -> null
      privileges.size == 1 -> privileges.first()
      else -> {
        config.privilegesFactory?.invoke(this)
        ?: privileges.find { if (extra != null) !it.late else it.late }
        ?: privileges.first()
      }
    }
  }

  /**
   * A missing key returns false. A Boolean true or an exclusive filter is removed, so a second
   * call returns false. The result is the filter itself for filter entries and true otherwise,
   * including for a stored false.
   */
  fun takeFlag(key: Resolution): Any {
    val flagOrValue = pending[key]

    if (flagOrValue == null) {
      return false
    } else {
      val exclusive = when (flagOrValue) {
        is Boolean -> flagOrValue
        is ActionDescriptor.ActionFilter -> flagOrValue.exclusive
        else -> null
      }
      if (exclusive == true) {
        pending.remove(key)
      }

      return flagOrValue.takeIf { it is ActionDescriptor.ActionFilter } ?: true
    }
  }

  override fun toString(): String {
    return action.toString()
  }
}

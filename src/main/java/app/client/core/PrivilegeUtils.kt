package app.client.core

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

/**
 * Gathers the Privileges named by Require annotations on the classes and interfaces in an action's
 * type hierarchy that are assignable to a given interface.
 */
internal object PrivilegeUtils {

  val NON_ALPHANUMERIC = Regex("[^a-zA-Z0-9]")

  val OK_RESULT: Pair<Int?, Any?> = null to null

  /**
   * A DelegatingActionHandler is inspected through its delegate's type, not its own class.
   */
  fun privilegesOf(action: Action<*>, c: Class<out Action<*>>) = mutableSetOf<Privileges>().apply {
    val type = when (action) {
      is DelegatingActionHandler -> action.delegate.type
      else -> action::class.java
    }

    mutableSetOf<Class<out Action<*>>>().also {
      collectInterfaces(c, type, it)
    }.forEach {
      it.getAnnotation(Require::class.java)?.let { annotation ->
        addAll(annotation.privileges)
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun collectInterfaces(c: Class<out Action<*>>, it: Class<*>, seen: MutableSet<Class<out Action<*>>>) {
    // A type is collected only when c is an interface and the type is assignable to it, while the
    // walk still visits every superclass and interface.
    if (c.isAssignableFrom(it) && c.isInterface) {
      seen.add(it as Class<out Action<*>>)
    }
    it.interfaces.forEach {
      if (!seen.contains(it)) {
        collectInterfaces(c, it, seen)
      }
    }
    it.superclass?.let {
      if (!seen.contains(it)) {
        collectInterfaces(c, it, seen)
      }
    }
  }
}

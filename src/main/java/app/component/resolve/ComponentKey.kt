package app.component.resolve

import app.util.Named

class ComponentKey(namespace: String, className: String?): Named {

  private val namespace: String
  private val suffix: String
  val fullName: String

  init {
    // A blank namespace throws IllegalArgumentException.
    require(namespace.isNotBlank())
    this.namespace = namespace.trim()
    this.suffix = className?.trim() ?: ""
    // For example, ("a.b", "C") gives "a.b.C"; a null or blank class name gives just the
    // namespace.
    this.fullName = this.namespace + if (this.suffix.isBlank()) this.suffix else "." + this.suffix
  }

  /**
   * The app's package is the full name, e.g. "io.renbeza.dev"; its classes keep the namespace as
   * their base package, e.g. "io.renbeza".
   */
  @JvmField val packageName: String = fullName
  @JvmField val basePackage: String? = namespace

  override val name: String
    get() = this.fullName

  override fun equals(obj: Any?): Boolean {
    return if (obj === this) {
      true
    } else {
      if (obj is ComponentKey) {
        // Equality compares full names only.
        fullName == obj.toString()
      } else {
        false
      }
    }
  }

  override fun toString(): String {
    return this.fullName
  }

  override fun hashCode(): Int {
    return this.fullName.hashCode()
  }
}

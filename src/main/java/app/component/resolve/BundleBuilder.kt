/*
 * Wraps a PersistableBundle, a new one when none is given, and adds values in a chain through
 * BundleMapper.writeValue, which decides how each type is stored.
 */
package app.component.resolve

import android.os.PersistableBundle
import app.log.SoftLog

class BundleBuilder(bundle: PersistableBundle? = null, val tag: String = "", val logger: SoftLog? = null) {

  val bundle = bundle ?: PersistableBundle()

  fun put(key: String, value: Any?): BundleBuilder {
    BundleMapper.writeValue(logger, tag, key, value, bundle)
    return this
  }

  override fun toString(): String {
    return bundle.toString()
  }
}

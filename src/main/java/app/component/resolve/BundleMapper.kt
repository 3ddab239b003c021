/*
 * Converts arbitrary values and other bundles into PersistableBundle entries. writeValue picks a
 * put method by runtime type, recurses into collections, maps and bundles, and logs values it
 * cannot store. writeBundle walks a bundle's keys, renaming, filtering or deleting them by prefix
 * according to a mode, and passes each kept value back through writeValue.
 */
package app.component.resolve

import android.os.BaseBundle
import android.os.PersistableBundle
import app.log.SoftLog

class BundleMapper {

  companion object BundleWriter {
    // copy every key unchanged
    private const val SINGLE_MODE = 0
    // strip the prefix from keys that carry it, copy the rest unchanged
    private const val PREFIX_ALL = 1
    // add the prefix to keys that lack it
    private const val PREFIX_SEQUENTIAL = 2
    // copy only keys that carry the prefix, with the prefix stripped
    private const val PREFIX_ITEM = 3
    // copy nothing, remove keys that carry the prefix from the source
    private const val PREFIX_REMOVE = 4
    private const val SEPARATOR = '-'

    /**
     * Returns a new bundle, and only PREFIX_REMOVE changes the source. With prefix "a-" and keys
     * "a-x" and "b", PREFIX_ALL gives "x" and "b", PREFIX_ITEM gives only "x", and
     * PREFIX_SEQUENTIAL gives "a-x" and "a-b".
     */
    fun writeBundle(log: SoftLog?, keyPrefix: String, bundle: BaseBundle, mode: Int): PersistableBundle {
      val keySet = bundle.keySet()
      val result = PersistableBundle(keySet.size)
      var found: Boolean
      var value: Any?
      var keyArray: ArrayList<String>? = null
      for (sourceKey in keySet) {
        var internal: String
        if (mode == SINGLE_MODE) {
          internal = sourceKey
          value = bundle.get(sourceKey)
        } else {
          found = sourceKey.startsWith(keyPrefix)
          if (mode == PREFIX_ALL) {
            internal = if (found) sourceKey.substring(keyPrefix.length) else sourceKey
          } else if (mode == PREFIX_ITEM) {
            if (found) {
              internal = sourceKey.substring(keyPrefix.length)
            } else {
              continue
            }
          } else if (mode == PREFIX_REMOVE) {
            if (found) {
              // Keys are only collected here and deleted after the loop, because removing from the
              // bundle while iterating its key set would throw ConcurrentModificationException;
              // this mode writes nothing, so its result is empty.
              if (keyArray == null) {
                keyArray = ArrayList(keySet.size)
              }
              keyArray.add(sourceKey)
            }
            continue
          } else if (mode != PREFIX_SEQUENTIAL) {
            continue
          } else {
            internal = if (!found) keyPrefix + sourceKey else sourceKey
          }
          value = bundle.get(sourceKey)
        }
        writeValue(log, keyPrefix, internal, value, result)
      }
      keyArray?.let {
        for (key in it) {
          bundle.remove(key)
        }
      }
      return result
    }

    /**
     * Writes value under key into bundle and returns that same bundle for chaining. Null values
     * and empty strings leave the bundle untouched, and result marks a value with no matching put
     * method.
     */
    fun writeValue(log: SoftLog?, keyPrefix: String, key: String, value: Any?, bundle: PersistableBundle): PersistableBundle {
      var result = false
      do {
        // The do-while(false) exists only so that break can send a null value straight to the
        // logging check.
        value ?: break
        if ((value is CharSequence)) {
          value.toString().let {
            if (it.isNotEmpty()) {
              bundle.putString(key, it)
            }
          }
        } else when (value) {
          is Int -> bundle.putInt(key, value)
          is Long -> bundle.putLong(key, value)
          is Double -> bundle.putDouble(key, value)
          is Boolean -> bundle.putBoolean(key, value)
          else -> if ((value is Enum<*>)) {
            value.toString().let {
              bundle.putString(key, it)
            }
          } else when (value) {
            is Array<*> -> when (value.javaClass.componentType) {
              // Only arrays whose component type is exactly String are stored, and other object
              // arrays set result. The byte, char and short arrays below are widened into int
              // arrays, since PersistableBundle has no put method for those types.
              @Suppress("UNCHECKED_CAST")
              String::class.java -> bundle.putStringArray(key, value as Array<String>?)
              else -> result = true
            }
            is ByteArray -> bundle.putIntArray(key, IntArray(value.size) { i -> value[i].toInt() })
            is CharArray -> bundle.putIntArray(key, IntArray(value.size) { i -> value[i].code })
            is ShortArray -> bundle.putIntArray(key, IntArray(value.size) { i -> value[i].toInt() })
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            else -> when (value) {
              is PersistableBundle -> PersistableBundle(value).let {
                // The nested bundle is copied before it is stored, so the entry is a separate
                // PersistableBundle from the one passed in.
                bundle.putPersistableBundle(key, it)
              }
              is Collection<*> -> PersistableBundle().let {
                for (i in 0 until value.size) {
                  val item = value.toList()[i] ?: continue
                  // Each non-null item is stored under its index followed by the separator. For
                  // example, ["a", null, 7] gives "0-" mapped to "a" and "2-" mapped to 7, and the
                  // skipped null leaves a gap in the indices.
                  BundleMapper.writeValue(log, keyPrefix, "$i$SEPARATOR", item, it)
                }
                bundle.putPersistableBundle(key, it)
              }
              else -> if (value is Map<*, *>) {
                PersistableBundle().let {
                  for ((k0, v) in value.entries) {
                    val k = k0 ?: continue
                    if (v == null) continue
                    // Keys become their toString form, entries with a null key or value are
                    // dropped, and each value recurses through writeValue.
                    writeValue(log, keyPrefix, k.toString(), v, it)
                  }
                  bundle.putPersistableBundle(key, it)
                }
              } else result = if (value is BaseBundle) {
                // PersistableBundle was matched earlier, so this branch takes other BaseBundle
                // types such as Bundle and copies every key unchanged into a new
                // PersistableBundle.
                bundle.putPersistableBundle(key, writeBundle(log, keyPrefix, value, SINGLE_MODE))
                false
              } else if (value is Enum<*>) {
                bundle.putString(key, value.name)
                false
              } else {
                true
              }
            }
          }
        }
      } while (false)
      if (result && log != null) {
        // An unsupported value is logged with its key, the value and the target bundle, and only
        // when a logger was given; nothing is stored for it.
        log.write(5, "__189FEC684195028B1620861B497C66218CF552D4B2AD684CF2910375EE3DCD0D13B5E89289FA5F22DF3265654A057CAC__%s__1C6120245B109A05178ECAAF41866283__%s__FC1FB81E46441BD713D7002B9B3F261A__%s", key, value, bundle)
      }
      return bundle
    }
  }
}

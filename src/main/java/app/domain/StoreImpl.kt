/*
 * Holds a store's details and renders them as JSON, description strings or a bundle. The country
 * is resolved once from the code at construction, and the currency is derived from it whenever
 * output is built. Equality and hash use only the numeric id, while sorting uses the name. JSON
 * and the full description are cached after first use; the short description and the bundle are
 * rebuilt on each call.
 */
package app.domain

import app.client.core.appendJsonField
import app.client.core.parse
import app.client.core.putValue
import app.client.core.ValueCodec.toJsonField
import app.util.Describer
import app.component.resolve.BundleBuilder
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Store
import kotlin.LazyThreadSafetyMode

class StoreImpl(
  override val id: Long,
  override val acquirerStoreId: Any?,
  override val name: String,
  override val address: String,
  override val zip: String,
  override val city: String,
  countryCode: String,
  override val phone: String,
  override val businessRegistrationNumber: String,
  val requirePin: Boolean,
) : Store {

  override val country: Country = Country.of(countryCode)
  /**
   * The description leaves out requirePin.
   */
  private val toStringLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { Describer.describe(this, "Store", arrayOf(id, acquirerStoreId, name, address, zip, city, country, phone, businessRegistrationNumber)) }
  private val jsonLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
    val builder = StringBuilder()
    @Suppress("IMPLICIT_CAST_TO_ANY")
    with(builder) {
      appendJsonField("id", id, "{", true)
        .appendJsonField("acquirerStoreId", acquirerStoreId)
        .appendJsonField("name", name)
        .appendJsonField("address", address)
        .appendJsonField("zip", zip)
        .appendJsonField("city", city)
        .appendJsonField("country", country)
      // This call starts a new statement but still appends to builder, the with receiver; unlike
      // the other fields it passes skipNull = false.
      appendJsonField("currency", country.currency(), skipNull = false)
        .appendJsonField("phone", phone)
        .appendJsonField("businessRegistrationNumber", businessRegistrationNumber)
      // requirePin appears only when true, so its absence means false; the bundle follows the same
      // rule.
      if (requirePin)
        append(toJsonField("requirePin", requirePin))
    }
    builder.append('}').toString()
  }

  /**
   * Compares names ignoring case, so stores named Aarhus and aarhus compare as 0 even when their
   * ids differ and equals is false.
   */
  override fun compareTo(other: Store): Int = name.compareTo(other.name, true)

  override fun equals(other: Any?): Boolean = if (other is StoreImpl) when {
    this === other -> true
    else -> id == other.id
  } else false

  override fun hashCode(): Int = id.hashCode()

  override fun <T> toOutput(type: OutputType<T>, schemaOrdinal: Int?, schemaName: String?): T {
    @Suppress("UNCHECKED_CAST") return when {
      type == OutputTypes.JSON -> jsonLazy.value as T
      type == OutputTypes.STRING -> toStringLazy.value as T
      type == OutputTypes.SHORT_STRING -> Describer.describe(this, "Store", arrayOf(acquirerStoreId, name)) as T
      type == OutputTypes.BUNDLE -> with(BundleBuilder()) {
        putValue("id", id)
          .putValue("acquirerStoreId", acquirerStoreId)
          .putValue("name", name)
          .putValue("address", address)
          .putValue("zip", zip)
          .putValue("city", city)
          .putValue("country", country)
          .putValue("currency", country.currency())
          .putValue("phone", phone)
          .putValue("businessRegistrationNumber", businessRegistrationNumber)
        if (requirePin)
          putValue("requirePin", requirePin)
        // The builder must be returned here because the if statement would not yield it, and
        // .bundle is read from this result.
        this
      }.bundle as T

      else -> type.parse(this, schemaOrdinal, schemaName)
    }
  }

  override fun toString() = toStringLazy.value

  override fun immutable(): Boolean = true

  companion object
}

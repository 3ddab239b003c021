/*
 * Returns a config's currencies set; merge passes it to fallback with mask 16.
 */
package app.client.core

import java.util.Currency

internal object CurrenciesSelector : (CapabilitiesImpl) -> Set<Currency> {
    override fun invoke(config: CapabilitiesImpl): Set<Currency> = config.currencies
}

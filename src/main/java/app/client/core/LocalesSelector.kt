/*
 * Returns a config's locales set; merge passes it to fallback with mask 4.
 */
package app.client.core

import java.util.Locale

internal object LocalesSelector : (CapabilitiesImpl) -> Set<Locale> {
    override fun invoke(config: CapabilitiesImpl): Set<Locale> = config.locales
}

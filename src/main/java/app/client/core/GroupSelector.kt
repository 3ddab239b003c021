package app.client.core

import java.util.Locale

/**
 * Merge reads locales through this under flag mask 4.
 */
internal object GroupSelector : (RequestConfig) -> Set<Locale> {
    override fun invoke(config: RequestConfig): Set<Locale> = config.locales
}

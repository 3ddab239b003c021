package app.client.core

import java.util.Currency

/**
 * Merge reads currencies through this under flag mask 16.
 */
internal object HiddenSetSelector : (RequestConfig) -> Set<Currency> {
    override fun invoke(config: RequestConfig): Set<Currency> = config.currencies
}

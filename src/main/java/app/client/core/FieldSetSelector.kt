package app.client.core

import io.renbeza.client.domain.Scheme

/**
 * Merge reads schemes under mask 8; defaultScheme must be among them.
 */
internal object FieldSetSelector : (RequestConfig) -> Set<Scheme> {
    override fun invoke(config: RequestConfig): Set<Scheme> = config.schemes
}

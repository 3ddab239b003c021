package app.client.core

import io.renbeza.client.domain.Scheme

/**
 * Merge reads schemes under mask 8; defaultScheme must be among them.
 */
internal object SchemesSelector : (CapabilitiesImpl) -> Set<Scheme> {
    override fun invoke(config: CapabilitiesImpl): Set<Scheme> = config.schemes
}

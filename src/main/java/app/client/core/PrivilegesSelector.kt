/*
 * Returns a config's privileges set; merge passes it to fallback with mask 1.
 */
package app.client.core

import io.renbeza.client.Privilege

internal object PrivilegesSelector : (CapabilitiesImpl) -> Set<Privilege> {
    override fun invoke(config: CapabilitiesImpl): Set<Privilege> = config.privileges
}

/*
 * Returns the values of a config's applicationIds map, which merge picks between with mask 2.
 */
package app.client.core

import io.renbeza.client.domain.Aid

internal object ApplicationIdsSelector : (CapabilitiesImpl) -> Collection<Aid> {
    /**
     * Only the map's values are returned; its keys are dropped.
     */
    override fun invoke(config: CapabilitiesImpl): Collection<Aid> = config.applicationIds.values
}

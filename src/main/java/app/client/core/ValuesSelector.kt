package app.client.core

/**
 * Merge reads applicationIds under flag mask 2, taking only its values.
 */
internal object ValuesSelector : (RequestConfig) -> Collection<String> {
    override fun invoke(config: RequestConfig): Collection<String> = config.applicationIds.values
}

package app.client.core

/**
 * Merge reads privileges through this under flag mask 1.
 */
internal object ConfigFirstSelector : (RequestConfig) -> Set<Any?> {
    override fun invoke(config: RequestConfig): Set<Any?> = config.privileges
}

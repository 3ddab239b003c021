package io.renbeza.client.domain

/**
 * A card application: its application id, its name and the name of its scheme.
 */
interface Aid {
    val aid: String
    val name: String
    val scheme: String
}

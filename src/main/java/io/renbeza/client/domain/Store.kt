/*
 * A store the Renbeza app can be configured for, with contact details and country.
 */
package io.renbeza.client.domain

import io.renbeza.client.Output

interface Store : Comparable<Store>, Output {
    val id: Long
    val acquirerStoreId: Any?
    val name: String
    val address: String
    val zip: String
    val city: String
    val phone: String
    val businessRegistrationNumber: String
    val country: Country
}

/*
 * A batch by number, type, date and currency, comparable and renderable as output.
 */
package io.renbeza.client.domain

import io.renbeza.client.Output
import java.util.Currency

interface Batch : Comparable<Batch>, Output {
    val batchNumber: String
    val batchType: BatchType
    /** Epoch milliseconds. */
    val date: Long
    val currency: Currency
}

/*
 * Lets types expose a read-only string name through one shared contract.
 */
package app.util

interface Named {
    val name: String
}

/*
 * Reports, through one read-only flag, whether an object has been disposed.
 */
package app.util

interface Disposable {
    val disposed: Boolean
}

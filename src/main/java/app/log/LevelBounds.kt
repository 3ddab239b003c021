/*
 * Optional lower and upper log level bounds, each null when unset.
 */
package app.log

interface LevelBounds {
    val min: Int?

    val max: Int?
}

package app.bundle.message

import kotlin.math.sign

/**
 * Version number ordered by [major], then [minor]; printed as "major.minor".
 * @param minor Minor version number.
 * @param major Major version number.
 */
class Version @JvmOverloads constructor(
    @JvmField val minor: Int,
    @JvmField val major: Int = 1,
): Comparable<Version> {
    /**
     * Major decides first; minor only breaks ties, e.g. 2.0 sorts after 1.9.
     */
    override fun compareTo(other: Version): Int {
        val value = (major - other.major).sign
        return if (value != 0) value else
            (minor - other.minor).sign
    }

    override fun equals(other: Any?): Boolean = when {
        other !is Version -> false
        other === this -> true
        else -> this.minor == other.minor
            && major == other.major
    }

    /**
     * Equal versions give equal products, so equals and hashCode agree.
     */
    override fun hashCode(): Int =
        (major * minor)

    /**
     * Version(3) prints "1.3" because major defaults to 1.
     */
    override fun toString(): String =
        "${major}.${minor}"
}

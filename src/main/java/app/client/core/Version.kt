package app.client.core

import io.renbeza.client.domain.available
import java.util.Objects
import kotlin.math.sign

/**
 * Version.
 *
 * A version consisting of a major and a minor `int` and a suffix.
 */
class Version : Comparable<Version> {

    /**
     * Major version constructor.
     */
    constructor(major: Int, minor: Int, build: Int): this(major, minor, build.toString(), 0)

    /**
     * Major version constructor.
     */
    constructor(major: Int, minor: Int, suffix: String, build: Int) {
        this.major = major
        this.minor = minor
        this.suffix = suffix
        // build is ignored by compareTo, equals and hashCode. The three-int constructor stores its
        // build number as the suffix and passes 0 here.
        this.build = build
    }

    /**
     * Major.
     */
    val major: Int

    /**
     * Minor.
     */
    val minor: Int

    /**
     * Build.
     */
    val build: Int

    /**
     * Suffix.
     */
    val suffix: String

    /**
     * Suffix parsed as int.
     */
    private val suffixValue: Int get() = run {
        // Decimal is tried first, then hex, then 0. For example "12" gives 12, "1a" gives 26,
        // "12-rc" gives 12, and "rc" gives 0.
        parse(suffix, 10) ?: parse(suffix, 16) ?: 0
    }

    /**
     * Compares two objects.
     */
    override fun compareTo(other: Version): Int {

        val major = (major - other.major).sign
        if (major != 0) return major

        val minor = (minor - other.minor).sign
        if (minor != 0) return minor

        val build = (this.suffixValue - other.suffixValue).sign
        // Suffixes order numerically, so 1.2.10 sorts after 1.2.9. Suffixes "x" and "y" both parse
        // to 0, so they compare as 0 even though equals returns false.
        return build
    }

    /**
     * Checks equality.
     */
    override fun equals(other: Any?): Boolean {

        // Check type.
        if (other !is Version) return false

        // Check same.
        if (other === this) return true

        // Direct field equality.
        return major == other.major && this.minor == other.minor && this.suffix == other.suffix
    }

    /**
     * Generates hash code.
     */
    override fun hashCode(): Int {

        // Generate direct hash code.
        return Objects.hash(major, minor, suffix)
    }
    
    /**
     * Generates description.
     */
    override fun toString(): String {
        
        // When the suffix is not available, the output is only "major.minor".
        return if (suffix.available) StringBuilder().append(major).append('.').append(minor).append('.').append(suffix).toString() else StringBuilder().append(major).append('.').append(minor).toString()
    }

    companion object {

        /**
         * Parses the given value with the given radix, falling back to the part before the first dash.
         */
        fun parse(value: String?, radix: Int): Int? {
            if (value != null) {
                try {
                    return Integer.parseInt(value, radix)
                }
                catch (e: Exception) {
                    try {
                        // Retries with the text before the first dash. A value without a dash is
                        // parsed unchanged a second time.
                        val firstToken = value.split("-")[0]
                        return Integer.parseInt(firstToken, radix)
                    }
                    catch (e: Exception) {
                        // Ignore as it will turn into 0 eventually
                    }
                }
            }

            // Returns null for null input or when both attempts fail.
            return null
        }
    }
}

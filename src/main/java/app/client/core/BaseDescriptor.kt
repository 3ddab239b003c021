/*
 * Base for descriptors that renders one descriptor as JSON, a string, a short string or a Bundle,
 * and hands any other output type to ValueCodec. The JSON and string forms are computed lazily
 * once and then reused, while short strings and bundles are built on every call. AppDescriptor
 * instances get four extra API fields in the JSON and the bundle. Equality compares class, sdk,
 * app and origin, and the hash uses sdk and app only.
 */
package app.client.core

import app.component.resolve.BundleBuilder
import app.util.describe
import io.renbeza.client.Descriptor
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import java.util.Objects
import kotlin.LazyThreadSafetyMode

abstract class BaseDescriptor(final override val origin: Tier) : ClientDescriptor {

    /**
     * For AppDescriptor it adds the API levels and passes legacyApi as `verbose`.
     */
    private val stringValue: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        when (val descriptor = this) {
            is AppDescriptor -> descriptor.describe("Descriptor", descriptor.sdk, descriptor.app, descriptor.origin, descriptor.apiLevel, descriptor.minSdkVersion(), descriptor.targetApi, verbose = descriptor.legacyApi)
            else -> describe("Descriptor", sdk, app, origin)
        }
    }

    /**
     * Only the first field gets the "{" head, and the closing brace is appended after buildString
     * returns.
     */
    private val jsonValue: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildString {
            ValueCodec.toJsonField(this, "sdkVersion", sdkVersion, head = "{")
            ValueCodec.toJsonField(this, "sdkName", sdkName)
            ValueCodec.toJsonField(this, "sdk", sdk)
            ValueCodec.toJsonField(this, "appId", appId)
            ValueCodec.toJsonField(this, "appVersion", appVersion)
            ValueCodec.toJsonField(this, "appName", appName)
            ValueCodec.toJsonField(this, "app", app)
            ValueCodec.toJsonField(this, "origin", origin)

            // Picks the extra fields by the runtime type of the receiver, so only AppDescriptor
            // adds the API values.
            fun <T : Descriptor> T.putValues() = when (this) {
                is AppDescriptor -> {
                    ValueCodec.toJsonField(this@buildString, "api", apiLevel)
                    ValueCodec.toJsonField(this@buildString, "apiMinimum", minSdkVersion())
                    ValueCodec.toJsonField(this@buildString, "apiTarget", targetApi)
                    ValueCodec.toJsonField(this@buildString, "apiRelease", isPreview)
                }
                else -> Unit
            }

            putValues()
        } + '}'
    }

    /**
     * JSON and STRING come from cached values, while BUNDLE builds a new bundle on each call.
     * Other output types go to ValueCodec.parse.
     */
    final override fun <T : Any?> toOutput(type: OutputType<T>, indent: Int?, prefix: String?): T = when (type) {
        // The casts are unchecked, so the caller's T has to match the chosen output type.
        OutputTypes.JSON -> jsonValue as T
        OutputTypes.STRING -> stringValue as T
        OutputTypes.SHORT_STRING -> "$app / $sdk" as T
        OutputTypes.BUNDLE -> {
            // A new builder on each call, so every caller gets its own bundle.
            val builder = BundleBuilder()
            ValueCodec.putValue(builder, "sdkVersion", sdkVersion)
            ValueCodec.putValue(builder, "sdkName", sdkName)
            ValueCodec.putValue(builder, "sdk", sdk)
            ValueCodec.putValue(builder, "appId", appId)
            ValueCodec.putValue(builder, "appVersion", appVersion)
            ValueCodec.putValue(builder, "appName", appName)
            ValueCodec.putValue(builder, "app", app)
            ValueCodec.putValue(builder, "origin", origin)

            fun <T : Descriptor> T.putValues() = when (this) {
                is AppDescriptor -> {
                    ValueCodec.putValue(builder, "api", apiLevel)
                    ValueCodec.putValue(builder, "apiMinimum", minSdkVersion())
                    ValueCodec.putValue(builder, "apiTarget", targetApi)
                    ValueCodec.putValue(builder, "apiRelease", isPreview)
                }
                else -> Unit
            }

            putValues()
            builder.bundle as T
        }
        else -> ValueCodec.parse<T>(type, this, indent, prefix)
    }

    final override fun toString(): String = stringValue

    /**
     * The class check comes before the identity check, so a subclass never equals a base instance.
     * The hash uses sdk and app, which are compared here too, so equal objects hash the same.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other === null -> false
            this.javaClass != other.javaClass -> false
            this === other -> true
            else -> when (other) {
                is Descriptor -> other.sdk == sdk && other.app == app && other.origin == origin
                else -> false
            }
        }
    }

    /**
     * Recomputed on each access; appName "Notes", version "2.1" and id "x" give "Notes: 2.1 (x)".
     */
    override val app: String get() = when {
        appId.isNullOrBlank() -> "$appName: $appVersion"
        else -> "$appName: $appVersion ($appId)"
    }

    override fun hashCode(): Int = Objects.hash(sdk, app)

    final override fun immutable(): Boolean = true

    companion object DescriptorCompanion {}
}

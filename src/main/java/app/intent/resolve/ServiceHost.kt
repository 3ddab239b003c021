/*
 * Supplies what ServiceBinder needs: extra bind flags, a name for tags, the bind timeout,
 * candidate intents per cause and log descriptions.
 */
package app.intent.resolve

import android.content.ComponentName
import android.content.Intent
import app.util.ApplicationProvider

interface ServiceHost : ApplicationProvider {
    val flags: Int
    val name: String
    val timeout: Long
    val intentSource: (Any) -> List<Intent>
    fun describeIntent(intent: Intent): String
    fun describeComponent(component: ComponentName): String

    companion object HostHelper {
        const val DEFAULT_FLAGS = 0
        fun ServiceHost.getSuffix(): String {
            val resolver = this as DefaultPackageResolver
            // Requires a DefaultPackageResolver; returns the whole tag when it has no separator.
            return resolver.log.tag().substringAfterLast(resolver.log.target().options.tagSeparator)
        }
    }
}

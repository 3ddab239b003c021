/*
 * Turns a request into a list of explicit intents, at most one per entry in the setup's package
 * list, and exposes that list as the host's intent source. For each entry the factory builds an
 * intent. Non-default entries redirect it to their own package, the lookup finds matching
 * components, and the first acceptable match is kept. A failed build skips the entry. When no
 * entry yields an intent and the setup reports needing query permission, a summary message is
 * logged.
 */
package app.intent.resolve

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import app.client.request.IntentFactory
import app.component.resolve.ComponentSetup
import app.component.resolve.Defaults
import app.util.ApplicationProvider
import app.util.Describer
import java.util.LinkedList

internal class DefaultPackageResolver(
        val host: ApplicationProvider,
        override val timeout: Long,
        override val flags: Int,
        private val resolver: ComponentSetup<*>
) : ServiceHost {

    override val log = host.log

    override fun describeComponent(name: ComponentName) = name.packageName

    /**
     * Falls back to the intent's full string form when no explicit component is set, for example
     * an intent that carries only a package.
     */
    override fun describeIntent(intent: Intent): String {
        return intent.component?.packageName ?: intent.toString()
    }

    override fun toString() = Describer.simpleNameOf(this)

    /**
     * Each call of intentSource runs this again with a fresh list, so nothing is cached between
     * requests. Entries are visited in the order of resolver.packages, and the returned list keeps
     * that order.
     */
    private val resolveFunction: (Any?) -> List<Intent> = { request ->
        val foundIntents = LinkedList<Intent>()

        resolver.packages.forEach { interceptor ->
            val result = run {
                val work = resolver.config

                val log = resolver.config.log

                // The Defaults entry is the primary one. It is never handed to the factory, and
                // its intent is not redirected to another package.
                val primary = Defaults == interceptor


                val intent: Intent = try {
                    // The entry goes to the factory only when the config is enabled and the entry
                    // is not primary; otherwise the factory gets null.
                    IntentFactory.INSTANCE.buildIntent(work, if (work.isEnabled && !primary) {
                        interceptor
                    } else {
                        null
                    }, request)
                } catch (e: Exception) {
                    log.logException(6, e, "__FDAF5EF08A75F03CB116FD981106E5537839179EEA9EED3FF659D4AA713C6266__%s__1C004D06630578E7349964CCCCDCFDBA__%s", resolver.lookup, resolver)

                    // Leaves only this entry's lambda, so a failing build skips that entry and the
                    // loop goes on with the next one.
                    return@forEach
                }

                if (!primary) {
                    val intentComp = intent.component
                    when {
                        // A package-only intent just gets the entry's package. An explicit
                        // component keeps its class name but moves to the entry's package, so
                        // component p.x/p.x.Cls with entry package q becomes q/p.x.Cls.
                        intentComp == null -> intent.setPackage(interceptor.fullName)
                        else -> {
                            val cName = ComponentName(interceptor.fullName, intentComp.className)
                            intent.component = cName
                        }
                    }
                }

                // Resolve the packages that can handle the intent
                val localHost = resolver.config.application.packageName
                // Each matching component becomes a copy of the intent limited to that component's
                // package. With the config enabled, matches in this app's own package are dropped.
                // For app package p.app with matches in p.app and p.other, only p.other remains;
                // with it disabled, both remain.
                val localPkgAppIntents = resolver.lookup.queryComponents(intent, 0).mapNotNullTo(LinkedList<Intent>()) {
                    val localAppFullName = resolver.lookup.getComponentInfo(it)?.packageName
                    if (!resolver.config.isEnabled || localHost != localAppFullName) {
                        Intent(intent).setPackage(localAppFullName)
                    } else {
                        // Skip the app's own package when enabled
                        null
                    }
                }
                if (localPkgAppIntents.isNotEmpty()) {
                    // The first remaining match wins; any further matches appear only in the
                    // strict log.
                    val local = localPkgAppIntents[0]
                    if (resolver.config.isStrict && log.isLoggable(4)) {
                        when {
                            localPkgAppIntents.size == 1 -> {
                                val str = log.format("__E40CF8774C6F29D48C93E971AF183D81__%s__1C004D06630578E7349964CCCCDCFDBA__%s", resolver.lookup, local.getPackage())
                                if (str != null) {
                                    log.write(log.tag, 4, str)
                                }
                            }
                            else -> {
                                val str = log.format("__C6952EDE5B67015AD315023C5417EA21__%s__23697C8AA39BB3A5436527DC4E24028F0F0137EA41C3671CF17369EA9E788F79__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", resolver.lookup, local.getPackage(), localPkgAppIntents)
                                if (str != null) {
                                    log.write(log.tag, 4, str)
                                }
                            }
                        }
                    }

                    local
                } else {
                    // An entry with no match yields null and adds nothing. Strict mode logs this
                    // at level 2 and names the entry only when it is not primary.
                    if (resolver.config.isStrict && log.isLoggable(2)) {
                        val str = if (primary) {
                            log.format("__FDC65B39D5651B5DAE0506F7150B64C1__%s__1C004D06630578E7349964CCCCDCFDBA__%s", resolver.lookup, resolver)
                        } else {
                            log.format("__FDC65B39D5651B5DAE0506F7150B64C1__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", resolver.lookup, interceptor, resolver)
                        }
                        if (str != null) {
                            log.write(log.tag, 2, str)
                        }
                    }

                    null
                }
            }
            result?.apply {
                foundIntents += this
            }
        }
        if (foundIntents.isEmpty() && resolver.needsQueryPermission()) {
            // Strict mode lists every package entry; otherwise only their count is shown, for
            // example [3].
            resolver.config.log.logMessage(5, "__FDC65B39D5651B5DAE0506F7150B64C1__%s__C163D07409A7859B2F8EBFEBE14D60C9347ADD1A0384BE7BFB4BD93D973DEA1449D3C49F9A4EB2D6C34FA7696FE82D22__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                resolver.lookup,
                if (resolver.config.isStrict) resolver.packages else "[${resolver.packages.size}]"
                , resolver)
        }

        foundIntents
    }

    override val name: String
        get() = with(ServiceHost.HostHelper) { getSuffix() }

    override val application: Application = host.application
    override val intentSource: (Any?) -> List<Intent>
        get() = resolveFunction
}

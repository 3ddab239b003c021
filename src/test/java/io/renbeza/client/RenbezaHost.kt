package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import io.renbeza.ServerService
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part under Robolectric: installs the stand-in Renbeza app as a device has it
 * installed, and runs the main looper while the client waits for the app.
 */
object RenbezaHost {

    val application: Application get() = RuntimeEnvironment.getApplication()

    /** Makes the stand-in app known to the package manager and hands its binder to bindService. */
    fun install(): ServerService {
        val component = ComponentName("io.renbeza", "io.renbeza.ServerService")
        val service = Robolectric.setupService(ServerService::class.java)
        shadowOf(application.packageManager).addServiceIfNotPresent(component)
        shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))
        return service
    }

    /** Runs the main looper until [done] holds, for ten seconds at most. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return done()
    }

    fun integrator() = Integrator("integrator", "merchant", "secret".toCharArray(), IntegratorEnvironment.KotlinEnvironment("app", 1))

    /** A new client of the installed app, with the options [options] makes. */
    fun newClient(options: ClientOptions = ClientOptions(application, integrator())): Client {
        Renbeza.disposeClient()
        return Renbeza.newClient(options)
    }
}

package io.renbeza.client

import android.util.Log
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogJobTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun dispose() {
        Renbeza.disposeClient()
    }

    /**
     * With a directory in its log options, the client's log lines reach a file there, an Output
     * argument in the chosen output type; lines below the level don't.
     */
    @Test
    fun clientLogReachesFileInOutputType() {
        val client = RenbezaHost.newClient(ClientOptions(
            RenbezaHost.application, RenbezaHost.integrator(),
            logOptions = LogOptions(Log.INFO, folder.root, OutputTypes.JSON)
        ))
        client.log.err(null, "Descriptor: %s", client.clientManager.descriptor)
        (client as app.client.core.ClientImpl).log.delegate.log(Log.DEBUG, "Hidden line")

        assertTrue(RenbezaHost.idleUntil { text().contains("Descriptor: ") })
        assertTrue(text(), text().contains("""Descriptor: {\"sdkVersion\":\"1.4.2\""""))
        assertFalse(text().contains("Hidden line"))
    }

    private fun text() = folder.root.walk().filter(File::isFile).joinToString("\n") { it.readText() }
}

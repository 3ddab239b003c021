package io.renbeza.client

import android.util.Log
import app.client.core.ClientImpl
import app.log.LogTag
import app.log.MergedLogOptions
import app.log.OutputFormatter
import app.log.core.FormattedValue
import app.log.core.Leveler
import app.log.core.LogEntry
import app.log.createLevelSource
import app.log.file.FileLogOptions
import app.log.file.FileLogger
import app.log.file.LogCatConfig
import app.log.file.LogCatLogger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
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

    /** A record's payload leads its structured logcat line. */
    @Test
    fun logCatLineShowsPayload() {
        val settings = (RenbezaHost.newClient() as ClientImpl).log.delegate.settings()
        LogCatLogger(LogCatConfig()).write(settings, LogEntry(1, null, 0L, Log.WARN, "renbeza@client-test", "renbeza@client", "main", "{\"id\":7}"), "Line", null)

        assertTrue(ShadowLog.getLogsForTag("renbeza@client-test").any { it.msg == "{\"id\":7} main\\ Line" })
    }

    /** A logged value whose text holds a percent sign prints as it is. */
    @Test
    fun valueWithPercentSignFormats() {
        val value = FormattedValue(Leveler(LogCatConfig.LogCatLevels, Log.INFO), Log.INFO, "tag", OutputFormatter { _, _, _, payload, _ -> "$payload" }, "50% off")

        assertEquals("Rate: 50% off", "Rate: %s".format(value))
    }

    /** Merged log options keep the formatter that either side supplies. */
    @Test
    fun mergedOptionsKeepFormatter() {
        val tag = LogTag()
        val tagged = object : app.log.LogOptions by LogCatConfig() { override val formatter = tag }
        val merged: app.log.LogOptions = MergedLogOptions(createLevelSource(tagged), LogCatConfig(), tagged)

        assertSame(tag, merged.formatter)
    }

    /** Closing the file log while its worker writes keeps every queued record, each as one whole line. */
    @Test
    fun fileLogCloseKeepsEveryLine() {
        val settings = (RenbezaHost.newClient() as ClientImpl).log.delegate.settings()
        val fileLog = FileLogger(RenbezaHost.application, FileLogOptions(folder.root))
        repeat(2000) { fileLog.write(settings, LogEntry(it, null, 0L, Log.INFO, "t", "t", "main", null), "Line $it", null) }
        fileLog.close()

        val lines = text().trim().lines()
        assertEquals(2000, lines.size)
        lines.forEach { JSONObject(it) }
    }

    private fun text() = folder.root.walk().filter(File::isFile).joinToString("\n") { it.readText() }
}

package app.log

import android.app.Application
import android.util.Log
import app.client.core.logging.DelegatingLogger
import app.log.core.Logger2
import app.log.file.FileLogOptions
import app.log.file.FileLogger
import app.log.file.LogCatConfig
import app.log.file.LogCatLogger
import io.renbeza.client.LogOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileLogTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The client's logger, built as the client's LoggerFactory builds it, also writes its lines to the directory of the log options. */
    @Test
    fun logLineReachesFileInLogDirectory() {
        val application: Application = RuntimeEnvironment.getApplication()
        val logOptions = LogOptions(Log.DEBUG, folder.root)

        val config = LogCatConfig(depth = logOptions.logLevel)
        val levelSource = createLevelSource(config)
        val logCat = object : LogCatLogger(config) {}
        val fileOutput = FileLogger(application, FileLogOptions(logOptions.dir, delegate = config, filePrefix = "renbeza"))
        val factory = LoggerFactory(logCat + fileOutput, "renbeza@client", levelSource.level())

        val logger = DelegatingLogger(Logger2(Settings, "renbeza@client", null, factory.level, factory.delegate))
        logger("Connected to %s", "store 7")
        fileOutput.close()

        val files = folder.root.listFiles()!!.toList()
        assertEquals(1, files.size)
        val line = files[0].readText()
        assertTrue(line, line.contains("\"message\":\"Connected to store 7\""))
        assertTrue(line, line.contains("\"tag\":\"renbeza@client-app\""))
    }

    private object Settings : LogSettings {
        override val min: Int? = null
        override val max: Int? = null
        override val disposed = false
        override val application: Application? = null
        override val tagMap: Map<Class<*>, OutputFormatter> = emptyMap()
        override fun withTagMap(tagMap: Map<Class<*>, OutputFormatter>): LogSettings = this
        override val messageFormatter: ((LogSettings, String) -> String?)? = null
    }
}

/*
 * Builds the client's logger once, when this object is constructed. It pairs a logcat output with
 * a JSON file output, and its level falls back to the parent source when its own level is unset.
 * The file output adds the lifecycle state to every record. When a FailureException is found for a
 * logged error, it also writes that failure and any nested failures as JSON. LoggerSettings lazily
 * builds per-class formatters, and caller overrides take the place of the built-in ones.
 */
package app.client.core.logging

import android.app.Application
import android.os.Environment
import android.util.Log

import app.client.core.ClientImpl
import app.client.core.ResumeTracker
import app.log.file.FileLogOptions
import app.log.file.FileLogger
import app.log.OutputFormatter
import app.log.file.LogCatConfig
import app.log.file.LogCatLogger
import app.log.LogHolder
import app.log.LogRecord
import app.log.LogSettings
import app.log.LoggerFactory as Logger
import app.log.createLevelSource
import app.util.Describer
import app.util.Throwables

import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Output

import java.io.BufferedWriter
import java.io.File

internal class LoggerFactory(
   val client: ClientImpl
): LogHolder() {

   /**
    * This is built in the property initializer, so client.clientManager and client.clientOptions
    * must already be usable at construction.
    */
   val logger: Logger = buildLogger()

   fun buildLogger(): Logger {
      val clientManager = client.clientManager
      val options = client.clientOptions
      val appLogLevel = options.logOptions?.logLevel ?: Log.WARN
      // The lambda returns the adjusted time paired with the wall-clock time. The adjusted time is
      // null until the client has a lastState; after that it is the state's time plus what
      // relativeTo gives for the current time.
      val config = LogCatConfig(level = appLogLevel) {
         val realTime = System.currentTimeMillis()
         val clock = client.lastState
         val time = if (clock != null) {
            clock.relativeTo(realTime) + clock.time
         } else {
            null
         }
         time to realTime
      }
      var levelSource = createLevelSource(config)
      val logCat = object : LogCatLogger(config) {}
      val artifact = "renbeza"

      // A source whose own level is the unset marker defers to its parent, so the logger gets a
      // real level instead of the marker.
      if (levelSource.level() == levelSource.options().unsetLevel) {
         levelSource = levelSource.parent()
      }

      // The log directory comes from the configured dir, then the app's external files dir. It
      // falls back to noBackupFilesDir/renbeza when both are null or the directory is emulated.
      val application = options.application
      // emulated external storage is not used for log files; a directory on no storage volume,
      // such as the app's internal storage, is not external storage and is kept
      val filePath = (options.logOptions?.dir ?: application.getExternalFilesDir(null))
         ?.takeIf { runCatching { !Environment.isExternalStorageEmulated(it) }.getOrDefault(true) }
         ?: File("${application.noBackupFilesDir}${File.separator}$artifact")

      val fileOutput = object : FileLogger(application, FileLogOptions(filePath, delegate = config, filePrefix = artifact)) {
         override fun buildExtras(
            settings: LogSettings,
            record: LogRecord,
            message: String,
            error: Throwable?,
            args: Array<out Any?>,
         ): Map<String, Any?> {
            // Every file record carries the lifecycle tracker's state name under visibility.
            return mapOf("visibility" to clientManager.lifecycleTracker.stateName())
         }

         // Writes a failure object. Code comes first with no comma, and each non-null field
         // follows with a leading comma. A failure nested in error is written recursively as a
         // failure member inside this object.
         fun writeFailure(writer: BufferedWriter, failure: Failure, leadingComma: Boolean) {
            if (leadingComma) {
               writer.write(",")
            }
            writer.write("\"failure\":{")

            // numbers and booleans are written raw, anything else as a string
            fun writeValue(value: Any) {
               if (value !is Number && value !is Boolean) {
                  writeJsonString(value.toString(), writer)
               } else {
                  writer.write(value.toString())
               }
            }

            fun writeField(name: String, value: Any?) {
               if (value != null) {
                  writer.write(",\"")
                  writer.write(name)
                  writer.write("\":")
                  writeValue(value)
               }
            }

            writer.write("\"")
            writer.write("code")
            writer.write("\":")
            writeValue(failure.code)
            writeField("detailedCode", failure.detailedCode)
            writeField("message", failure.message)
            writeField("requestId", failure.requestId)
            writeField("requestCode", failure.requestCode)
            writeField("origin", failure.origin)
            writeField("version", failure.version)
            // The failure's value is asked for as Any; when it is null, the field is left out.
            writeField("value", failure.get(Any::class.java))
            writeField("error", failure.error)

            val nested = (failure.error as? FailureException)?.failure
            if (nested != null) {
               writeFailure(writer, nested, true)
            }
            writer.write("}")
         }

         override fun writeExtras(writer: BufferedWriter, hasPrevious: Boolean, settings: LogSettings, record: LogRecord, message: String, error: Throwable?, args: Array<out Any?>, map: Map<String, Any?>?): Boolean {
            // The super call writes the standard extras first. Its result is then passed as
            // leadingComma for the failure object.
            val written = super.writeExtras(writer, hasPrevious, settings, record, message, error, args, map)
            if (error != null) {
               // Once a failure is written, true is returned even if the super call wrote nothing.
               val failureException = Throwables.findCause(error, FailureException::class.java)
               if (failureException != null) {
                  val failure = failureException.failure
                  if (failure != null) {
                     writeFailure(writer, failure, written)
                     return true
                  }
               }
            }
            return written
         }
      }
      return Logger(logCat + fileOutput, "renbeza@client", levelSource.level())
   }

   /**
    * Each instance builds its formatter map once, on first read.
    */
   inner class LoggerSettings(overrides: Map<Class<*>, OutputFormatter>?) : LogSettings {

      private val converters by lazy {
         val map = LinkedHashMap<Class<*>, OutputFormatter>()
         val outputType = client.clientOptions.logOptions?.outputType
         val itemFormatter = outputType?.let(::OutputTypeFormatter)
         map[FailureException::class.java] = FailureOutputFormatter(itemFormatter)
         // Each primitive array is viewed as a list, so the default limit of 4 prints two items
         // from each end.
         map[ByteArray::class.java] = CollectionSummarizer { (it as? ByteArray)?.asList() }
         map[IntArray::class.java] = CollectionSummarizer { (it as? IntArray)?.asList() }
         map[CharArray::class.java] = CollectionSummarizer { (it as? CharArray)?.asList() }

         if (itemFormatter != null) {
            map[Output::class.java] = itemFormatter
         }
         // map + overrides builds a new map, so an override replaces the built-in formatter for
         // the same class.
         if (overrides != null) {
            map + overrides
         } else {
            map
         }
      }

      override val disposed: Boolean
         get() = client.clientManager.disposed

      /**
       * max is fixed at 1, while min, application and messageFormatter are left null.
       */
      override val max: Int?
         get() = 1

      /**
       * An empty map keeps this instance. Any other map gives new settings built from the built-in
       * formatters plus only that map, without this instance's overrides.
       */
      override fun withFormatters(map: Map<Class<*>, OutputFormatter>): LogSettings = if (map.isEmpty()) {
         this
      } else {
         LoggerSettings(map)
      }

      override val min: Int?
         get() = null

      override val application: Application?
         get() = null

      override val messageFormatter: ((LogSettings, String) -> String)?
         get() = null

      override val formatters: Map<Class<*>, OutputFormatter>
         get() = converters

      override fun toString(): String {
         return Describer.describe(this, arrayOf<Any?>(), disposed)
      }
   }
}

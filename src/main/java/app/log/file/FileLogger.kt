/*
 * Queues log events from any thread and appends them to one file through a single background
 * worker thread, as one JSON object per line or as raw message lines. The file name is built from
 * the package name, the prefix and the current date. Construction opens the file and starts the
 * worker. The worker first deletes prefixed files older than maxAgeMillis, then drains the deque,
 * flushing every flushEvery events and whenever the queue runs empty, and waits up to 30 seconds
 * on a condition between batches. write only enqueues, after asking buildExtras for extra values,
 * and wakes the worker for urgent records or a long queue. close stops the worker, writes the
 * remaining events on the calling thread and closes the writer.
 */
package app.log.file

import android.app.Application
import app.log.Log
import app.log.LogOptions
import app.log.LogRecord
import app.log.LogSettings
import app.log.core.Leveler
import app.log.createLevelSource
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.Flushable
import java.io.OutputStreamWriter
import java.lang.System.currentTimeMillis
import java.util.Date
import java.util.Deque
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

open class FileLogger internal constructor(
    private val application: Application,
    baseOptions: LogOptions
) : Log, Flushable, Closeable {

    /**
     * Options that are not already FileLogOptions are wrapped, so every setting that
     * FileLogOptions does not fix comes from the given options through delegate.
     */
    override val options: FileLogOptions = baseOptions as? FileLogOptions
        ?: FileLogOptions(delegate = baseOptions)

    /**
     * Filled by callers of write on any thread and drained by the worker or by close, so a
     * concurrent deque is used; events leave it in FIFO order.
     */
    private val pending: Deque<LogEvent> = ConcurrentLinkedDeque()

    private val lock = ReentrantLock()

    /**
     * The worker waits on this condition while the queue is empty; signalWriter wakes it early.
     */
    private val ready = lock.newCondition()

    /**
     * The default directory comes from directoryOf with a null prefix, so it always ends in /trace
     * whatever filePrefix is; the file names still carry filePrefix.
     */
    private val directory = options.directory
        ?: File(FileNames.directoryOf(application, null))

    private val filePrefix = FileNames.filePrefixOf(application, options.filePrefix)

    /**
     * Fixed at construction, so every event of this instance goes to this one file. With package
     * com.example.app and no prefix, the name starts with com_example_app_trace_.
     */
    private val fileName = FileNames.fileNameOf(
        application,
        options.filePrefix
    )

    /**
     * Null if opening failed and after close; every use goes through a null check.
     */
    private var mutableWriter: BufferedWriter? = null

    /**
     * While non-null, the worker keeps looping; volatile so the worker sees close clear it. It
     * stays null when the file cannot be opened, and write then drops every event.
     */
    @Volatile
    private var worker: Thread? = null

    /**
     * Counts events written since the last flush; the worker updates it, and close does so only
     * after the worker has ended.
     */
    private var flushCount = 0

    /**
     * Shown by toString; it stays "-" if opening the file failed.
     */
    private var path = "-"

    init {
        if (!directory.exists()) {
            directory.mkdir()
        }

        val file = File(directory, fileName)

        try {
            // With append true, the default, an existing file of the same name is extended instead
            // of truncated; text is UTF-8 through an 8192-char buffer.
            val writer = FileOutputStream(
                file,
                options.append
            ).let {
                BufferedWriter(
                    OutputStreamWriter(
                        it,
                        Charsets.UTF_8
                    ),
                    8192
                )
            }

            mutableWriter = writer

            // Start background thread:
            worker = Thread(
                Runnable {
                    // NORM_PRIORITY + 5 is 5 + 5 = 10, the highest Java thread priority.
                    worker?.priority = Thread.NORM_PRIORITY + 5
                    // abs makes a negative maxAgeMillis act like a positive one. With the default
                    // of 604,800,000 ms (7 days), files last modified more than a week before the
                    // worker starts are deleted.
                    val threshold =
                        currentTimeMillis() - abs(options.maxAgeMillis)
                    // Delete older files:
                    val prefix = FileNames.filePrefixOf(
                        application,
                        options.filePrefix
                    )

                    try {
                        // Only files whose names start with this instance's full
                        // package-and-prefix string are offered for deletion; listFiles returns
                        // null if the directory cannot be listed, and then nothing is deleted.
                        val files = directory.listFiles(
                            OldLogFilter(
                                prefix,
                                threshold
                            )
                        )


                        files?.forEach {
                            it.delete()
                        }
                    } catch (e: Exception) {
                        // Ignore if we cannot delete the files
                    }

                    // Write log entries:
                    while (worker != null) { // worker gone?
                        // writeNext returns true only for an empty queue, so after each written
                        // event the loop polls again at once; only an empty queue leads to the
                        // flush and the wait below.
                        if (writeNext()) {
                            // Flush the file:
                            if (flushCount > 0) {
                                try {
                                    // Flushes the partial batch, so events fewer than flushEvery
                                    // do not stay buffered through a quiet period.
                                    mutableWriter?.flush()
                                } catch (e: Exception) {
                                    // ignore flush errors
                                }
                            }
                            // reset flush counter:
                            flushCount = 0

                            // Wait for next items to write to the file:
                            lock.withLock {
                                try {
                                    // Waits at most 30 seconds, so events queued without a signal
                                    // are still written within about that time; signalWriter or
                                    // the interrupt from close ends the wait sooner.
                                    // Condition.await requires holding lock.
                                    ready.await(
                                        30L,
                                        TimeUnit.SECONDS
                                    )
                                } catch (
                                    e: InterruptedException
                                ) {
                                    // Ignore but continue
                                }
                            }
                        }
                    }
                },
                "file-delegate:" + (options.filePrefix ?: "trace")
            )
            worker?.start()
            // Set only after the worker has started, so a failure while opening leaves "-".
            path = file.absolutePath
        } catch (e: Exception) {
            // The file cannot be opened: nothing is written
        }
    }

    override fun write(
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ) {
        val thread = worker

        // Events are dropped when no worker is running: the file never opened, or close has
        // already cleared worker.
        if (thread != null && thread.isAlive) {
            // buildExtras runs on the caller's thread, so the values it captures reflect the
            // moment of the call, not the later moment of writing.
            val extras = buildExtras(
                settings,
                record,
                message,
                throwable,
                args
            )

            pending.offerLast(
                LogEvent(
                    settings,
                    record,
                    message,
                    throwable,
                    args,
                    extras
                )
            )

            // Wakes the worker at once for records at the filter's maximum level, or when the
            // queue holds at least maxFiles events (30 by default); other events wait for the next
            // timed wake-up or signal.
            if (
                record.priority == options.delegate.levelFilter.maxLevel ||
                pending.size >= options.maxFiles
            ) {
                signalWriter()
            }
        }
    }

    /**
     * Writes one queued event and returns false, or returns true when the queue is empty. A write
     * failure is swallowed and also returns false, so that event is lost but draining goes on.
     */
    private fun writeNext(): Boolean {
        val event = pending.pollFirst()

        return if (event != null) {
            try {
                val writer = mutableWriter
                if (writer != null) {
                    // Raw mode writes only the message and a newline; record fields, the exception
                    // and extras are left out.
                    if (options.rawMessages) {
                        writer.write(event.message)
                        writer.write(
                            '\n'.code
                        )
                    } else {
                        val record = event.record
                        // The JSON line has the form
                        // {"sequence":n,"deviceTime":"…","localTime":"…","deviceTimeZone":"…", an
                        // optional "synchronizedTime", then "root", optional "tag" and "thread",
                        // "level", "message" and a "values" object}.
                        writer.write(
                            """{"sequence":"""
                        )
                        writer.write(
                            record.sequence.toString()
                        )
                        writer.write(
                            ""","deviceTime":""""
                        )
                        // deviceTime uses the shared JsonFormats.dateTimeFormat while localTime
                        // uses Date.toString, so the same timestamp appears in two forms.
                        writer.write(
                            JsonFormats.dateTimeFormat.format(Date(record.timestamp))
                        )
                        writer.write(
                            "\",\"localTime\":\""
                        )
                        writer.write(
                            Date(record.timestamp).toString()
                        )
                        writer.write(
                            "\",\"deviceTimeZone\":"
                        )
                        // The time zone id goes through writeJsonString, which supplies its quotes
                        // and escaping.
                        writeJsonString(
                            TimeZone.getDefault().id,
                            writer
                        )
                        writer.write(
                            ","
                        )

                        // Write synchronized time stamp:
                        val timestamp = record.syncTime
                        // synchronizedTime is written only when record.syncTime is non-null.
                        if (timestamp != null) {
                            writer.write(
                                """"synchronizedTime":""""
                            )
                            writer.write(
                                JsonFormats.dateTimeFormat.format(Date(timestamp))
                            )
                            writer.write(
                                "\","
                            )
                        }

                        writer.write(
                            """"root":""""
                        )
                        writer.write(
                            record.root
                        )
                        writer.write(
                            "\","
                        )
                        // tag and thread are written only when the delegate options are detailed.
                        if (options.delegate.isDetailed) {
                            writer.write(
                                """"tag":""""
                            )
                            writer.write(
                                record.tag
                            )
                            writer.write(
                                """","thread":""""
                            )
                            writer.write(
                                record.threadName
                            )
                            writer.write(
                                "\","
                            )
                        }
                        writer.write(""""level":"""")
                        // formatLevel with padded = false gives the level label for the record's
                        // priority.
                        writer.write(
                            options.delegate.levelFilter
                                .formatLevel(
                                    priority = record.priority,
                                    padded = false
                                )
                                .toString()
                        )
                        writer.write(
                            """""""
                        )

                        val message = event.message
                        val throwable = event.throwable

                        // Find serialized JSON message:
                        var json = message.isNotEmpty() &&
                                message[0] == '{' &&
                                message[message.length - 1] == '}'

                        // Write message payload:
                        writer.write(
                            ""","message":"""
                        )
                        // A message shaped {…} is taken as serialized JSON: "message" gets an
                        // empty string and the text is inserted unquoted as values.message, so
                        // {"a":1} yields "message":"","values":{"message":{"a":1}}. A single "{"
                        // does not qualify, because its first character is also its last.
                        if (json) {
                            writer.write(
                                "\"\""
                            )
                        } else {
                            writeJsonString(
                                message,
                                writer
                            )
                        }
                        writer.write(
                            ""","values":{"""
                        )

                        // Write message values:
                        if (json) {
                            writer.write(
                                """"message":"""
                            )
                            writer.write(
                                message
                            )
                        }

                        if (throwable != null) {
                            writeException(
                                throwable,
                                writer,
                                json,
                                "exception"
                            )
                            // From here json means values already holds a member, so whatever
                            // writeExtras adds must start with a comma.
                            json = true
                        }

                        // json is passed in so that the first extra gets a leading comma whenever
                        // an embedded message or an exception precedes it.
                        writeExtras(
                            writer,
                            json,
                            event.settings,
                            record,
                            message,
                            throwable,
                            event.args,
                            event.extras
                        )

                        // Closes the values object and then the outer object.
                        writer.write("}}")
                        writer.write(
                            '\n'.code
                        )
                    }


                    // Raw and JSON events count alike; reaching flushEvery (10 by default) flushes
                    // and restarts the count.
                    flushCount += 1
                    if (flushCount >= options.flushEvery) {
                        try {
                            writer.flush()
                        } catch (e: Exception) {
                            // ignore flush errors
                        }
                        flushCount = 0
                    }
                }

                false
            } catch (e: Exception) {
                // ignore write errors
                false
            }
        } else {
            // An empty queue is the only case that returns true.
            true
        }
    }

    /**
     * Clearing worker and interrupting it ends its loop after the event it is writing; close waits
     * for that, then writes the remaining queue on the caller thread before the file closes.
     */
    override fun close() {
        // Stop worker:
        val thread = worker
        // Cleared before the interrupt so the worker loop, which tests worker, stops instead of
        // waiting again.
        worker = null
        thread?.interrupt()
        // join blocks until the worker has ended, so the drain that follows is the only writer; it
        // writes events on this thread until writeNext reports an empty queue.
        thread?.join()
        // Empty queue:
        while (!writeNext()) {
        }

        try {
            // Close file:
            mutableWriter?.close()
        } catch (e: Exception) {
            // ignore
        }
        // A second close finds no worker, an empty queue and a null writer, so it does nothing
        // more.
        mutableWriter = null
    }

    /**
     * Returns this logger when clazz is FileLogger or one of its supertypes or interfaces,
     * otherwise null.
     */
    override fun <T : Log> get(clazz: Class<T>): T? {
        return if (clazz.isInstance(this)) {
            clazz.cast(this)
        } else null
    }

    override fun toString(): String {
        return description
    }

    /**
     * Computed on the first toString and kept afterwards.
     */
    private val description by lazy {
        "FileLogDelegate[" +
                (createLevelSource(baseOptions) as Leveler).levelName + "; " +
                path + "]"
    }

    protected fun writeJsonString(
        value: String,
        writer: BufferedWriter
    ) {
        writer.write('\"'.code)
        // last is the start of the run not yet written.
        var last = 0
        for (i in value.indices) {
            val c = value[i]
            val replacement: String
            if (c.code < 0x80) {
                // A null entry means the character needs no escape, so it stays inside the current
                // run.
                replacement = JsonFormats.escapes[c.code]
                    ?: continue
            } else if (c == '\u2028') {
                replacement = "\\u2028"
            } else if (c == '\u2029') {
                replacement = "\\u2029"
            } else {
                continue
            }
            if (last < i) {
                writer.write(
                    value,
                    last,
                    i - last
                )
            }
            writer.write(replacement)
            last = i + 1
        }
        if (last < value.length) {
            writer.write(
                value,
                last,
                value.length - last
            )
        }
        writer.write('\"'.code)
    }

    /**
     * Writes name:{"type":…, an optional "message", "trace":[…]} for the throwable and nests its
     * cause chain recursively under "cause". json decides whether this member needs a leading
     * comma; causes always get one because type and trace come before them.
     */
    private fun writeException(
        throwable: Throwable,
        writer: BufferedWriter,
        json: Boolean,
        name: String
    ) {
        if (json) {
            writer.write(",")
        }

        writer.write('\"'.code)
        writer.write(
            name
        )
        writer.write(
            """":{"type":""""
        )
        writer.write(
            throwable.javaClass.name
        )
        writer.write(
            '\"'.code
        )

        val message = throwable.message
        if (message != null) {
            writer.write(
                ""","message":"""
            )
            writeJsonString(
                message,
                writer
            )
        }
        writer.write(",\"trace\":[")

        var index = 0

        val elements = throwable.stackTrace
        for (element in elements) {
            // index++ > 0 puts a comma before every element except the first.
            if (index++ > 0) {
                writer.write(",")
            }
            writer.write('\"'.code)
            writer.write(element.toString())
            writer.write('\"'.code)
        }

        writer.write("]")

        val cause = throwable.cause
        // Recursion stops at the first throwable whose cause is null.
        if (cause != null) {
            writeException(
                cause,
                writer,
                true,
                "cause"
            )
        }

        writer.write("}")
    }

    /**
     * Appends extras as members of the values object. combine starts from json and becomes true
     * once a member is written, which adds a leading comma to each later member; null values are
     * skipped. With json false and extras {a=1, b=null, c=x}, it writes "a":1,"c":"x". It returns
     * whether values holds any member by the end.
     */
    open fun writeExtras(
        writer: BufferedWriter,
        json: Boolean,
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        args: Array<out Any?>,
        extras: Map<String, Any?>?
    ): Boolean {
        var combine = json
        if (extras != null) {
            for (entry in extras.entries) {
                var write = false

                val value = entry.value
                if (value != null) {
                    writer.write(
                        if (combine) ",\""
                        else "\""
                    )
                    writer.write(entry.key)
                    writer.write("\":")
                    // Numbers and booleans are written bare; everything else is converted with
                    // toString and written as an escaped JSON string.
                    if (value is Number || value is Boolean) {
                        writer.write(value.toString())
                    } else {
                        val s = value.toString()
                        writeJsonString(
                            s,
                            writer
                        )
                    }
                    write = true
                }

                if (write || combine) {
                    combine = true
                }
            }
        }
        return combine
    }

    /**
     * Hook for subclasses, called from write on the caller's thread; the map it returns is stored
     * with the event and later passed to writeExtras. This version returns null, so no extras are
     * added.
     */
    open fun buildExtras(
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        args: Array<out Any?>
    ): Map<String, Any?>? {
        return null
    }

    /**
     * Signals only a live worker; signalling the condition requires holding lock.
     */
    private fun signalWriter() {
        val thread = worker
        if (thread != null && thread.isAlive) {
            lock.withLock {
                ready.signal()
            }
        }
    }

    /**
     * Only wakes the worker and returns without waiting for data to reach the file.
     */
    override fun flush() {
        signalWriter()
    }

    object FileNames {
        fun fileNameOf(
            application: Application,
            filePrefix: String?
        ): String {
            // For package com.example.app with no prefix, the result is com_example_app_trace_,
            // then the date as formatted by JsonFormats.dateFormat, then .log.
            return (
                    filePrefixOf(
                        application,
                        filePrefix
                    ) +
                            JsonFormats.dateFormat.format(
                                Date(
                                    currentTimeMillis()
                                )
                            )
                    ) + ".log"
        }

        fun directoryOf(
            application: Application,
            filePrefix: String?
        ): String {
            // The directory lies under the app's no-backup files directory, in a subdirectory
            // named after the prefix, or trace if there is none.
            return application.noBackupFilesDir.toString() +
                    "/" +
                    (filePrefix ?: "trace")
        }

        fun filePrefixOf(
            application: Application,
            filePrefix: String?
        ): String {
            // Dots become underscores, and the trailing underscore separates the prefix from the
            // date; OldLogFilter matches old files by this same string.
            return application.packageName.replace(
                ".",
                "_"
            ) +
                    "_" +
                    (filePrefix ?: "trace") +
                    "_"
        }
    }

}

/*
 * SampleRunner queues titled suites of samples, then runs them one at a time on a dedicated
 * handler thread against a freshly created client. Each step takes the next sample from the
 * current suite, or opens the next suite, and calls it with a 1-based index and the previous
 * step's result. The client's request handler records failures and, from onFinal, posts the
 * following step, so a sample that starts a request advances the run only when that request
 * finishes. When nothing is left, done logs every request the manager holds, closes the handler
 * and clears all queued state, so each run needs its samples added again.
 */
package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.util.Log
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.FailureHandler
import io.renbeza.client.Handled
import io.renbeza.client.LogOptions
import io.renbeza.client.Manager
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestState
import io.renbeza.client.Renbeza
import io.renbeza.client.domain.Integrator
import java.io.Closeable
import java.util.HashMap
import java.util.LinkedList
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * A sample runner for Android/Kotlin.
 */
object SampleRunner: Handled {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    private var suites: LinkedList<Pair<String, MutableList<Sample>>>? = null
    /**
     * The list of the suite being drained; steps take from its front and only open the next suite
     * once it is empty.
     */
    private var pendingSamples: MutableList<Sample>? = null
    /**
     * Keyed by request code, or by sample index when a sample throws; values are a Failure, a
     * RequestState or an exception. It is created only in run, so the safe-call puts before that
     * are dropped.
     */
    private var failures: MutableMap<Long, Any?>? = null

    //----------------------------------------------------------------------------------------------
    // Handled
    //----------------------------------------------------------------------------------------------

    override var handler: Handler? = null

    //----------------------------------------------------------------------------------------------
    // Sample
    //----------------------------------------------------------------------------------------------

    private fun runNext(client: Client, index: Long?, result: Any?) {
        // Posting rather than calling directly lets the current callback return first; after done
        // clears the handler, this does nothing.
        handler?.post(RunNext(client, index, result))
    }

    /**
     * The index is the one the next sample would have had, so the count logged is one less: after
     * three samples, RunNext computes 4 and logs 3.
     */
    private fun done(client: Client, index: Long, result: Any?) {

        val log = client.log

        log("SampleRunner - samples completed: %s -> %d: %s", client, (index - 1L), result)

        // Failed requests are logged with whatever was recorded under their code, falling back to
        // the text "failure".
        client.clientManager.forEach {
            if (it.state == RequestState.SUCCEEDED)
                log("SampleRunner - processed sample: %s = %s", it.requestCode ?: "no code", it)
            else
                log.err(null, "SampleRunner - processed sample: %s = %s: %s", it.requestCode ?: "no code", it, it.requestCode?.let { code -> failures?.get(code) } ?: "failure")
        }

        // Dispose of the handler
        (handler as? Closeable)?.close()
        // With the handler gone, any late onFinal callback posts nothing.
        handler = null

        // Reset
        failures = null
        pendingSamples = null
        suites = null

        // Dispose the client manager
        client.clientManager.dispose()
    }

    /**
     * For Java callers this also yields a two-argument run that uses JSON output.
     */
    @JvmOverloads
    fun run(context: Context, integrator: Integrator, outputType: OutputType<*> = OutputTypes.JSON): Client {

        // Dispose any previous client
        Renbeza.disposeClient()

        // Create new client
        val client = Renbeza.newClient(
                object : ClientOptions(context, integrator) {
                    override val logOptions = LogOptions(level = Log.VERBOSE, outputType = outputType)
                    override val requestHandler = object : RequestHandler, FailureHandler {

                        // Requests without a code are only logged, since there is no key to store
                        // the failure under.
                        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {

                            val log  = manager.log

                            log(failure.error, "SampleRunner - failure: %s = %s -> %s", request?.requestCode ?: "no code", request, failure)

                            (request?.requestCode)?.let { failures?.put(it, failure) }
                        }

                        // The request code doubles as the step index, so a request with code 5
                        // makes the next sample run as index 6.
                        override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {

                            val log  = manager.log

                            log("SampleRunner - sample completed: %s = %s: <%s>", requestCode, request, produced)

                            // The state is stored only when onFailure stored nothing, so a Failure
                            // recorded there is kept.
                            if (request?.state != RequestState.SUCCEEDED && request != null)
                                request.requestCode?.let { if (failures?.get(it) == null) failures?.put(it, request.state) }

                            runNext(manager.client, requestCode, produced)
                        }

                        override fun onRequest(request: Request) {
                            request.log("SampleRunner - sample request available: %s = %s", request.requestCode, request)
                        }

                    }
                }
        )

        // Prepare
        failures = HashMap()

        // Create new sample runner handler
        handler = ClientUtil.newHandler("sample-runner")

        // Request handling is done on the client thread - start of from there
        handler?.post(RunNext(client, 0L))

        // The client returns at once; the samples proceed asynchronously on the handler thread.
        return client
    }

    //----------------------------------------------------------------------------------------------
    // Samples
    //----------------------------------------------------------------------------------------------

    @JvmStatic
    fun add(vararg sample: Sample) = add("samples", *sample)

    /**
     * Each call appends a separate suite, even when the title repeats.
     */
    @JvmStatic
    fun add(title: String, vararg sample: Sample) = add(sample.toList(), title)

    /**
     * Samples are copied into a new ArrayList so that consuming them never changes the caller's
     * list; the suite queue is created on the first add.
     */
    @JvmStatic
    @JvmOverloads
    fun add(samples: List<Sample>, title: String = "samples"): SampleRunner {
        (suites ?: LinkedList<Pair<String, MutableList<Sample>>>().also { suites = it }).add(Pair(title, ArrayList(samples)))
        return this
    }

    //----------------------------------------------------------------------------------------------
    // Any
    //----------------------------------------------------------------------------------------------

    override fun toString(): String = "SampleRunner[${suites?.size ?: 0}]"

    //----------------------------------------------------------------------------------------------
    // RunNext
    //----------------------------------------------------------------------------------------------

    private class RunNext: Runnable {

        private val client: Client
        private val index: Long?
        private val result: Any?

        constructor(client: Client, index: Long?, result: Any? = null) {
            this.client = client
            this.index = index
            this.result = result
        }

        /**
         * Runs on the handler thread. It either runs one sample or, once no sample remains, ends
         * the run.
         */
        override fun run() {

            // When there are no other pending samples, fetch the next suite and use its first sample
            val sample = pendingSamples?.removeFirstOrNull() ?: suites?.removeFirstOrNull()?.let { suite ->

                val title = suite.first
                val samples = suite.second

                // This keeps a reference to the suite's own list, so the removal below also
                // consumes it.
                pendingSamples = samples
                client.log.invoke("SampleRunner - running samples: '%s': %s", title, client)

                samples.removeFirstOrNull()
            }

            // A null index, such as from a request without a code, counts as 0, so the next index
            // is 1.
            val nextIndex = (index ?: 0L) + 1L

            if (sample != null) {

                client.log("SampleRunner - running sample: %d", nextIndex)

                try {

                    // A non-null return means work is pending, and the next step comes from the
                    // request handler's onFinal callback.
                    val next = sample(client, nextIndex, result)

                    when {

                        // This sample were immediately evaluated and skipped - run next one
                        next == null -> {
                            client.log("SampleRunner - skipped sample: %s", nextIndex)
                            runNext(client, nextIndex, null)
                        }
                    }

                } catch (e: Exception) {

                    client.log(e, "SampleRunner - exception: %s = %s", nextIndex, e)

                    // Only the first failure of a sample records it and moves on
                    if (failures?.get(nextIndex) == null) {
                        // The exception becomes the result passed to the next sample.
                        failures?.put(nextIndex, e)
                        runNext(client, nextIndex, e)
                    }
                }

            } else
                done(client, nextIndex, result)
        }

    }

}

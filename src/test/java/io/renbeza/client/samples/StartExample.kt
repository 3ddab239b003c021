package io.renbeza.client.samples

import android.app.Activity
import android.content.Context
import android.util.Log
import io.renbeza.client.Client
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaHost
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Password
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.UsernamePassword
import io.renbeza.client.failureHandlerOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The start: does the host's part (installs the stand-in Renbeza app, runs the main looper) and runs
 * every sample suite with [SampleRunner], printing the client's log; then the samples that make
 * their own client, one after the other. `mvn -B test -Dtest=StartExample`
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        RenbezaHost.install()
        val client = runSamples()
        assertTrue("sample runner ended", idleUntil { client.clientManager.disposed })
        for ((name, sample) in ownClientSamples()) {
            Log.i(TAG, "Own client sample: $name")
            val done = sample()
            assertTrue("sample ended: $name", idleUntil(done) && settled(Renbeza.client()))
        }
        ClientSamples.disposeClientSample()
    }

    companion object {

        private const val TAG = "StartExample"

        private val scope = CoroutineScope(Dispatchers.Default)

        val context: Context get() = RenbezaHost.application

        /** A new one for each client: disposing a client closes its integrator. */
        val integrator get() = ClientSamples.createIntegratorSample()

        private val dkk = Currencies.of("DKK")

        /** The last transaction a sample made, for the samples that read or cancel one. */
        @Volatile
        private var paid: Transaction? = null

        /**
         * Runs the login, configure, payment and cancellation steps, then, behind them on the
         * runner's thread, every other suite and the [last] one.
         */
        fun runSamples(last: List<Sample> = emptyList()): Client {
            val credentials = UsernamePassword("merchant".toCharArray(), Password("secret".toCharArray()))
            val client = ClientSamples.loginConfigurePaymentSample(context, integrator, credentials)
            SampleRunner.handler!!.post {
                suites().forEach { (title, samples) -> SampleRunner.add(samples, title) }
                if (last.isNotEmpty()) SampleRunner.add(last, "last")
            }
            return client
        }

        private fun suites(): List<Pair<String, List<Sample>>> = listOf(
            "GetConfigSamples" to listOf<Sample>(
                { client, code, _ -> GetConfigSamples.getCapabilitiesSample(client, code) }
            ),
            "ClientSamples" to listOf(
                now { ClientSamples.clientCapabilitiesSample(it) },
                now { ClientSamples.clientDescriptorSample(it) },
                now { ClientSamples.getClientSample() },
                now { ClientSamples.getClientIfExistsSample() },
                now { ClientSamples.getOrCreateClientSample(context) },
            ),
            "ProcessConfigSamples" to listOf(
                { client, code, _ -> ProcessConfigSamples.loginRenbezaSample(client, UsernamePassword("merchant".toCharArray(), Password("secret".toCharArray())), code) },
                { client, code, _ -> ProcessConfigSamples.configureRenbezaSample(client, "Store 1003", code) },
            ),
            "GetConfigCallSuspendSamples" to listOf(
                suspending { GetConfigCallSuspendSamples.getCapabilitiesSample(it) },
                suspending { GetConfigCallSuspendSamples.getRuntimeSample(it) },
                suspending { GetConfigCallSuspendSamples.getRenbezaKeySample(it) },
                suspending { GetConfigCallSuspendSamples.getStoreSample(it) },
                suspending { GetConfigCallSuspendSamples.getStoresSample(it) },
            ),
            "ProcessTransactionSamples" to listOf(
                { client, code, _ -> ProcessTransactionSamples.paymentTransactionWithReceiptSample(client, Amount(1200, dkk), code) },
                { client, code, result -> ProcessTransactionSamples.cancellationTransactionSample(client, (result as? Transaction)?.requestId, code) },
            ),
            "ProcessTransactionCallSuspendSamples" to listOf(
                suspending { ProcessTransactionCallSuspendSamples.paymentTransactionSample(it, Amount(1500, dkk)) },
                suspending { ProcessTransactionCallSuspendSamples.paymentTransactionSample(it, Amount(1600, dkk), Scheme(2, "MASTERCARD")) },
                suspending { ProcessTransactionCallSuspendSamples.paymentTransactionWithReceiptSample(it, Amount(1700, dkk)) },
                suspending { ProcessTransactionCallSuspendSamples.paymentTransactionLateAmountSample(it) },
                suspending { ProcessTransactionCallSuspendSamples.refundTransactionSample(it, Amount(300, dkk)) },
                suspending { ProcessTransactionCallSuspendSamples.refundTransactionLateAmountSample(it) },
                suspending { ProcessTransactionCallSuspendSamples.paymentTransactionSample(it, Amount(1800, dkk)).also { t -> paid = t } },
                suspending { ProcessTransactionCallSuspendSamples.cancellationTransactionSample(it) },
            ),
            "GetTransactionCallSuspendSamples" to listOf(
                suspending { GetTransactionCallSuspendSamples.getBatchesSample(it) },
                suspending { GetTransactionCallSuspendSamples.getEndOfDaySample(it) },
                suspending { GetTransactionCallSuspendSamples.getTransactionsSample(it) },
                suspending { GetTransactionCallSuspendSamples.getTransactionSample(it, paid!!.requestId!!) },
                suspending { GetTransactionCallSuspendSamples.getTransactionWithReceiptSample(it, paid!!.requestId!!, Locale.US) },
                suspending { GetTransactionCallSuspendSamples.getReceiptSample(it, paid!!.requestId!!, Locale.US) },
            ),
            "RequestHandlingSamples" to listOf(
                started { RequestHandlingSamples.appLocaleSample(it) },
                started { RequestHandlingSamples.appLocaleCallSample(it) },
                ending { RequestHandlingSamples.paymentTransactionWithProcessingUpdatesSample(it, Amount(1900, dkk)) },
                started { RequestHandlingSamples.posDataSample(it) },
            ),
        )

        /** The samples that make their own client: each runs, and gives what tells that it has ended. */
        private fun ownClientSamples(): List<Pair<String, () -> () -> Boolean>> = listOf(
            "actionImplementsRequestHandlerSample" to requests(2) { RequestHandlingSamples.actionImplementsRequestHandlerSample(context, integrator) },
            "activityToResumeSample" to requests(1) { RequestHandlingSamples.activityToResumeSample(WeakReference(Robolectric.buildActivity(Activity::class.java).setup().get())) },
            "clientOptionsImplementsRequestHandlerSample" to requests(1) { RequestHandlingSamples.clientOptionsImplementsRequestHandlerSample(context, true, Locale.US) },
            "clientOptionsUsesRequestHandlerSample" to requests(1) { RequestHandlingSamples.clientOptionsUsesRequestHandlerSample(context, false, Locale.US) },
            "clientOptionsCoroutineHandlerSample" to requests(3) { ClientSamples.clientOptionsCoroutineHandlerSample(context, integrator = integrator) },
            "clientOptionsCreateConnectionHandlerSample" to connects { ClientSamples.clientOptionsCreateConnectionHandlerSample(context, integrator) },
            "clientOptionsCreateFailureHandlerSample" to connects { ClientSamples.clientOptionsCreateFailureHandlerSample(context, integrator) },
            "clientOptionsFailureHandlerSample" to connects { ClientSamples.clientOptionsFailureHandlerSample(context, failureHandlerOf { manager, _, failure -> manager.log("Failure: %s", failure) }, integrator) },
            "clientOptionsHandlerSample" to connects { ClientSamples.clientOptionsHandlerSample(context, integrator = integrator) },
            "clientOptionsLogSample" to connects { ClientSamples.clientOptionsLogSample(context, Log.DEBUG, Files.createTempDirectory("renbeza-log").toFile(), integrator) },
            "clientOptionsMultipleHandlerSample" to connects { ClientSamples.clientOptionsMultipleHandlerSample(context, integrator) },
            "createClientSample" to connects { ClientSamples.createClientSample(context, integrator) },
            "clientWithOptionsSample" to connects(dispose = false) { ClientSamples.clientWithOptionsSample(Renbeza.client()) },
        )

        /** Runs a sample that makes [count] requests; it has ended when they all have. */
        private fun requests(count: Int, sample: () -> Unit): () -> () -> Boolean = {
            sample()
            val ended = { ended(Renbeza.client(), count) }
            ended
        }

        /** Makes a client with the [sample] (disposing the one before) and connects it. */
        private fun connects(dispose: Boolean = true, sample: () -> Client): () -> () -> Boolean = {
            if (dispose) Renbeza.disposeClient()
            val connected = AtomicBoolean()
            sample().clientManager.connect { failure -> Log.i(TAG, "Connected: ${failure ?: "ok"}"); connected.set(true) }
            connected::get
        }

        /** Whether what was posted to the [client]'s handler before has run. */
        private fun settled(client: Client): Boolean {
            val settled = AtomicBoolean()
            // A closed handler takes no posts: the client then runs its callbacks at once.
            return !client.clientOptions.handler!!.post { settled.set(true) } || idleUntil { settled.get() }
        }

        /** A sample that runs at once: the runner goes on to the next one. */
        private fun now(sample: (Client) -> Any?): Sample = { client, _, _ -> sample(client); null }

        /** A sample that starts a request without a request code: the request's end runs the next one. */
        private fun started(sample: (Client) -> Unit): Sample = { client, _, _ -> sample(client); true }

        /**
         * A suspend sample as a runner step: it runs in a coroutine whose end is handed to the
         * runner's request handler, as a request's end is, with what it produced.
         */
        private fun suspending(sample: suspend (Client) -> Any?): Sample = { client, code, _ ->
            scope.launch {
                val produced = try { sample(client) } catch (e: Exception) { e }
                client.clientOptions.requestHandler?.onFinal(client.transactionManager, code, null, produced)
            }
            true
        }

        /**
         * A sample whose requests don't end in the runner's request handler: its end is handed
         * there once its request has ended.
         */
        private fun ending(sample: (Client) -> Any?): Sample = { client, code, _ ->
            val before = client.clientManager.processed().size
            sample(client)
            scope.launch {
                while (!ended(client, before + 1)) delay(20)
                client.clientOptions.requestHandler?.onFinal(client.transactionManager, code, null, null)
            }
            true
        }

        /** Whether the [client] has made [requests] requests and all of them have ended. */
        private fun ended(client: Client, requests: Int): Boolean = client.clientManager.run {
            val processed = processed()
            processed.size >= requests && processed.all { it.state.final } && requested().isEmpty()
        }

        /** Runs the main looper until [done] holds, for two minutes at most. */
        fun idleUntil(done: () -> Boolean): Boolean {
            repeat(12) { if (RenbezaHost.idleUntil(done)) return true }
            return false
        }
    }
}

/*
 * Robolectric tests of a client against the service that RenbezaHost installs before each test.
 * Each test makes a client, starts an asynchronous job, and calls RenbezaHost.idleUntil with a
 * flag that a callback sets. That call runs the main looper for up to ten seconds before the
 * asserts run. The client is disposed after each test, because only one client may exist at a
 * time, as secondClientFailsWithCode100 shows.
 */
package io.renbeza.client

import io.renbeza.client.config.GetStore
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetTransaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientJobsTest {

    @Before
    fun install() {
        // Installed before each test, so every newClient call finds the service bound.
        RenbezaHost.install()
    }

    @After
    fun dispose() {
        // Without this, the next test's client would meet a client that already exists.
        Renbeza.disposeClient()
    }

    /** Connecting fills the capabilities and the descriptor; disconnecting ends the session. */
    @Test
    fun connectReadsCapabilitiesThenDisconnects() {
        val client = RenbezaHost.newClient()
        var result: Failure? = null
        var done = false
        client.clientManager.connect { result = it; done = true }
        // idleUntil returns false if the callback has not run within ten seconds, and the test
        // then fails.
        assertTrue(RenbezaHost.idleUntil { done })
        assertNull(result)
        assertTrue(client.clientManager.connected)
        assertNotNull(client.clientManager.capabilities)
        assertEquals("1.4.2", client.clientManager.descriptor.sdkVersion)

        client.clientManager.disconnect("test")
        assertFalse(client.clientManager.connected)
    }

    /** A request is obtained, processed, and ends in the action's onSuccess and the handler's onFinal. */
    @Test
    fun requestForProcessesTheAction() {
        val client = RenbezaHost.newClient()
        var store: Store? = null
        var final = false
        // One object implements both GetStore and RequestHandler, so it receives onSuccess as well
        // as onFinal.
        client.configManager.requestFor(object : GetStore, RequestHandler {
            override fun onSuccess(request: Request, result: Store) {
                store = result
            }

            override fun onFinal(manager: Manager<*>?, requestCode: Long?, request: Request?, produced: Any?) {
                final = true
            }
        }, 7L) { it.process() }
        // Waits for onFinal, which the test expects to come after onSuccess has set the store.
        assertTrue(RenbezaHost.idleUntil { final })
        assertNotNull(store)
        assertEquals(RequestState.SUCCEEDED, client.clientManager.processed().first().state)
        assertEquals(7L, client.clientManager.processed().first().requestCode)
    }

    /** A failure the app answers with reaches the action's onFailure, with the app's code as detail. */
    @Test
    fun failureFromAppReachesOnFailure() {
        val client = RenbezaHost.newClient()
        var refused: Failure? = null
        client.transactionManager.requestFor(object : GetTransaction {
            override val requestId = "unknown"
            override fun onSuccess(request: Request, result: Transaction) {}
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                refused = failure
            }
        }) { it.process() }
        assertTrue(RenbezaHost.idleUntil { refused != null })
        // The unknown requestId is expected to yield code 450 with detailed code 1800.
        assertEquals(450, refused!!.code)
        assertEquals(1800, refused!!.detailedCode)
    }

    /**
     * A failure the action leaves unhandled goes to the failure handler; the connection handler
     * hears of the connection.
     */
    @Test
    fun handlersHearOfFailuresAndConnections() {
        var unhandled: Failure? = null
        var connected: Capabilities? = null
        val client = RenbezaHost.newClient(ClientOptions(
            RenbezaHost.application, RenbezaHost.integrator(),
            failureHandler = failureHandlerOf { _, _, failure -> unhandled = failure },
            connectionHandler = connectionHandlerOf { _, capabilities, _ -> connected = capabilities }
        ))
        client.transactionManager.requestFor(object : GetTransaction {
            override val requestId = "unknown"
            // onFailure is not overridden, so the failure is expected to reach the client's
            // failureHandler instead.
            override fun onSuccess(request: Request, result: Transaction) {}
        }) { it.process() }
        // Waits until both the failure handler and the connection handler have run.
        assertTrue(RenbezaHost.idleUntil { unhandled != null && connected != null })
        assertEquals(1800, unhandled!!.detailedCode)
    }

    /** A second client cannot be made while one exists: code 100. */
    @Test
    fun secondClientFailsWithCode100() {
        RenbezaHost.newClient()
        val e = try {
            // This calls Renbeza directly, skipping the disposeClient call that
            // RenbezaHost.newClient makes first.
            Renbeza.newClient(ClientOptions(RenbezaHost.application, RenbezaHost.integrator()))
            null
        } catch (e: FailureException) {
            e
        }
        // If no exception was thrown, e is null and the assertion compares 100 with null.
        assertEquals(100, e?.failure?.code)
    }
}

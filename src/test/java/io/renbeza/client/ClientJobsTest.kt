package io.renbeza.client

import io.renbeza.client.config.GetStore
import io.renbeza.client.domain.Store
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
        RenbezaHost.install()
    }

    @After
    fun dispose() {
        Renbeza.disposeClient()
    }

    /** Connecting fills the capabilities and the descriptor; disconnecting ends the session. */
    @Test
    fun connectReadsCapabilitiesThenDisconnects() {
        val client = RenbezaHost.newClient()
        var result: Failure? = null
        var done = false
        client.clientManager.connect { result = it; done = true }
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
        client.configManager.requestFor(object : GetStore, RequestHandler {
            override fun onSuccess(request: Request, result: Store) {
                store = result
            }

            override fun onFinal(manager: Manager<*>?, requestCode: Long?, request: Request?, produced: Any?) {
                final = true
            }
        }, 7L) { it.process() }
        assertTrue(RenbezaHost.idleUntil { final })
        assertNotNull(store)
        assertEquals(RequestState.SUCCEEDED, client.clientManager.processed().first().state)
        assertEquals(7L, client.clientManager.processed().first().requestCode)
    }

    /** A second client cannot be made while one exists: code 100. */
    @Test
    fun secondClientFailsWithCode100() {
        RenbezaHost.newClient()
        val e = try {
            Renbeza.newClient(ClientOptions(RenbezaHost.application, RenbezaHost.integrator()))
            null
        } catch (e: FailureException) {
            e
        }
        assertEquals(100, e?.failure?.code)
    }
}

/*
 * Tests the configuration calls of a client's configManager against the app that RenbezaHost
 * installs, checking each result against the app's own state in app.state. Each test makes a new
 * client and does one of two things: it runs a suspend call through await, which drives the main
 * looper until the coroutine completes, or it posts a request with requestFor and idles until a
 * callback sets a local. Failures are read out of FailureException through failureOf. Several
 * tests change app.state (privileges, store) before making the client, so that client works
 * against the changed app.
 */
package io.renbeza.client.config

import android.util.Pair
import io.renbeza.ServerService
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaHost
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.Request
import io.renbeza.client.domain.Password
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigJobsTest {

    /**
     * The app installed for the current test; tests change its state to set up a case and read it
     * back to check the outcome.
     */
    private lateinit var app: ServerService

    @Before
    fun install() {
        // Runs before every test, so app is always the one installed for that test.
        app = RenbezaHost.install()
    }

    @After
    fun dispose() {
        // JUnit runs this after every test, failed or not, so the client a test made is disposed
        // before the next test starts.
        Renbeza.disposeClient()
    }

    /** Runs a suspend call while the main looper runs; its result, or its failure thrown. */
    @Suppress("OPT_IN_USAGE")
    private fun <T> await(call: suspend () -> T): T {
        // Dispatchers.Unconfined starts the call on the test thread at once and runs it up to its
        // first suspension. Later it resumes on whichever thread resumes it, such as the main
        // looper that idleUntil drives.
        val job = CoroutineScope(Dispatchers.Unconfined).async { call() }
        // If idleUntil returns false, the job did not complete while the looper ran, and the test
        // fails here instead of blocking.
        assertTrue(RenbezaHost.idleUntil { job.isCompleted })
        // A failed job's exception is rethrown as it is, so a FailureException reaches failureOf
        // with its Failure intact; getCompleted below is only reached when the job succeeded.
        job.getCompletionExceptionOrNull()?.let { throw it }
        return job.getCompleted()
    }

    /**
     * Gives null when the call succeeds and the Failure when it throws FailureException; any other
     * exception passes through and fails the test.
     */
    private fun failureOf(call: suspend () -> Any?): Failure? =
        try {
            await(call)
            null
        } catch (e: FailureException) {
            e.failure
        }

    /**
     * The user name is always "merchant"; the tests expect "secret" to be accepted and "wrong" to
     * be refused.
     */
    private fun credentials(password: String) = UsernamePassword("merchant".toCharArray(), Password(password.toCharArray()))

    @Test
    fun getCapabilitiesReadsTheAppsState() {
        val manager = RenbezaHost.newClient().configManager
        val capabilities = await { GetCapabilities.call(manager) }
        assertEquals(app.state.store?.id, capabilities.store?.id)
        // The capabilities carry the privileges the app grants, and CONFIG_ADMIN is among those it
        // grants by default.
        assertTrue(capabilities.contains(Privileges.CONFIG_ADMIN))
    }

    @Test
    fun getStoreReadsTheConfiguredStore() {
        val manager = RenbezaHost.newClient().configManager
        assertEquals(app.state.store?.id, await { GetStore.call(manager) }.id)
    }

    /** Five stores, two a chunk: the three chunks are gathered into one list. */
    @Test
    fun getStoresGathersEveryChunk() {
        val manager = RenbezaHost.newClient().configManager
        val stores = await { GetStores.call(manager) }
        // Ids are compared as ordered lists, so the chunks must be joined in order, with none lost
        // or repeated.
        assertEquals(app.state.stores.map { it.id }, stores.map { it.id })
    }

    @Test
    fun getRuntimeListsTheInvalidTraits() {
        val manager = RenbezaHost.newClient().configManager
        // The app as installed reports exactly one entry, "login", so both the contents and the
        // count must match.
        assertEquals(listOf("login"), await { GetRuntime.call(manager) }.toList())
    }

    @Test
    fun getRenbezaKeyIsTheAppsPublicKey() {
        val manager = RenbezaHost.newClient().configManager
        val key = await { GetRenbezaKey.call(manager) }
        // The keys are compared by their encoded bytes, because the client builds its own key
        // object from what the app sends.
        assertArrayEquals(app.state.keyPair.public.encoded, key.publicKey.encoded)
    }

    /** The app has no key of the type: its failure (310 in the app) comes back, not a reading error. */
    @Test
    fun getRenbezaKeyOfATypeTheAppLacksFails() {
        val manager = RenbezaHost.newClient().configManager
        // An anonymous RenbezaKeyType that the app cannot know. The client reports the failure as
        // 450 and keeps the app's code as detailedCode.
        val failure = failureOf { GetRenbezaKey.call(manager, object : RenbezaKeyType {}) }
        assertEquals(450, failure?.code)
        assertEquals(310, failure?.detailedCode)
    }

    /** The credentials go to the app with the password encrypted with its key; it logs in. */
    @Test
    fun loginRenbezaLogsInWithTheCredentials() {
        val manager = RenbezaHost.newClient().configManager
        assertTrue(await { LoginRenbeza.call(manager, credentials("secret")) })
        // After the login, the app's user is the name from the credentials.
        assertEquals("merchant", app.state.user)
    }

    @Test
    fun loginAtRenbezaLogsInAtTheApp() {
        val manager = RenbezaHost.newClient().configManager
        // The caller gives no credentials here; the app still ends with "merchant" logged in.
        assertTrue(await { LoginAtRenbeza.call(manager) })
        assertEquals("merchant", app.state.user)
    }

    @Test
    fun launchRenbezaLaunchesTheApp() {
        val manager = RenbezaHost.newClient().configManager
        assertTrue(await { LaunchRenbeza.call(manager) })
        // The app counts its launches, so one call must add exactly one.
        assertEquals(1, app.state.launches)
    }

    /** The store chosen among those offered becomes the app's store, in GetStore and the capabilities. */
    @Test
    fun configureRenbezaConfiguresTheChosenStore() {
        val client = RenbezaHost.newClient()
        var configured: Store? = null
        client.configManager.requestFor(object : ConfigureRenbeza {
            override fun onStore(request: Request, stores: List<Store>, callback: Action.Callback<Store>) {
                // Picks the third store offered. The assertions below expect id 1003, and
                // ConfigureAtRenbeza takes 1001 as the first, so the offered list starts at 1001
                // and runs in order.
                callback(request, stores[2])
            }

            override fun onSuccess(request: Request, result: Store) {
                configured = result
            }
        }, null) { it.process() }
        assertTrue(RenbezaHost.idleUntil { configured != null })
        assertEquals(1003L, configured?.id)
        assertEquals(1003L, await { GetStore.call(client.configManager) }.id)
        // The client's cached capabilities already show the new store, without a new
        // GetCapabilities call.
        assertEquals(1003L, client.clientManager.capabilities?.store?.id)
    }

    @Test
    fun configureAtRenbezaTakesTheFirstStoreWhenNoneIsConfigured() {
        // The store is cleared before the client is made, so the app has none configured when
        // asked.
        app.state.store = null
        val manager = RenbezaHost.newClient().configManager
        assertEquals(1001L, await { ConfigureAtRenbeza.call(manager) }.id)
        assertEquals(1001L, app.state.store?.id)
    }

    /** A wrong password is refused by the app: onFailure with code 2000. */
    @Test
    fun refusedLoginEndsInOnFailure() {
        val manager = RenbezaHost.newClient().configManager
        var refused: Failure? = null
        manager.requestFor(object : LoginRenbeza {
            override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
                // The wrong password makes the app refuse the login. onFailure gets code 2000, and
                // the user stays null.
                callback(request, credentials("wrong"))
            }

            override fun onSuccess(request: Request, result: Boolean) {}

            override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                refused = failure
            }
        }, null) { it.process() }
        assertTrue(RenbezaHost.idleUntil { refused != null })
        assertEquals(2000, refused?.code)
        assertNull(app.state.user)
    }

    /** Without the privilege the app granted, no request is made: the call fails at once. */
    @Test
    fun missingPrivilegeStopsTheRequestBeforeItIsSent() {
        // Taking CONFIG_ADMIN_REMOTE away before the client connects makes the GetStores call
        // below fail with 430.
        app.state.privileges.remove(Privileges.CONFIG_ADMIN_REMOTE)
        val client = RenbezaHost.newClient()
        var connected = false
        // The callback runs whether or not a failure is passed; the test only waits for the
        // connection to end, so the client holds the app's privileges first.
        client.clientManager.connect { connected = true }
        assertTrue(RenbezaHost.idleUntil { connected })
        // The count of processed requests before the call; if it is the same afterwards, no
        // request was created.
        val processed = client.configManager.processed().size

        assertEquals(430, failureOf { GetStores.call(client.configManager) }?.code)
        assertEquals(processed, client.configManager.processed().size)
    }

    /** A delegate (as the Java peers pass them) of type LoginRenbeza is asked for credentials and succeeds. */
    @Test
    fun delegateIsRoutedByItsType() {
        val manager = RenbezaHost.newClient().configManager
        // The action's type is given as a Class, as callers that cannot implement LoginRenbeza
        // directly would give it; the client routes it by that class.
        val delegate = object : ActionDelegate(LoginRenbeza::class.java, false), ConfigAction<Any?> {
            var asked: Any? = null
            var result: Any? = null

            @Suppress("UNCHECKED_CAST")
            override fun onCallback(request: Request, data: Any?, callbackId: String, callback: Action.Callback<*>) {
                // The callback data arrives as an android.util.Pair whose first element is the
                // LoginRenbeza state.
                asked = (data as Pair<*, *>).first
                (callback as Action.Callback<RenbezaCredentials>)(request, credentials("secret"))
            }

            override fun onSuccess(request: Request, result: Any?) {
                this.result = result
            }

            override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                this.result = failure
            }
        }
        manager.requestFor(delegate, null) { it.process() }
        assertTrue(RenbezaHost.idleUntil { delegate.result != null })
        assertEquals(LoginRenbeza.State.ENTER_CREDENTIALS, delegate.asked)
        // LoginRenbeza's result is a Boolean, so a successful login ends with true.
        assertEquals(true, delegate.result)
    }
}

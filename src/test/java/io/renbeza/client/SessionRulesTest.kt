package io.renbeza.client

import android.os.Looper
import app.bundle.message.Version
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Currency

/** The rules the session with the app rests on: the handshake's version, the busy retry, dispose. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {

    private val dkk = Currency.getInstance("DKK")

    @After
    fun dispose() {
        Renbeza.disposeClient()
    }

    /** An app that answers the handshake in a version the client doesn't speak is not connected. */
    @Test
    fun handshakeInUnsupportedVersionFails() {
        RenbezaHost.install().state.versions.apply { clear(); add(Version(9)) }
        val client = RenbezaHost.newClient()
        var result: Failure? = null
        client.clientManager.connect { result = it }
        assertTrue(RenbezaHost.idleUntil { result != null })
        assertEquals(470, result!!.code)
        assertFalse(client.clientManager.connected)
    }

    /** Disposing the client returns the requests still pending. */
    @Test
    fun disposeReturnsPendingRequests() {
        RenbezaHost.install()
        val client = RenbezaHost.newClient()
        var asked = false
        client.transactionManager.requestFor(loyalty { asked = true }) { it.process() }
        assertTrue(RenbezaHost.idleUntil { asked })
        val pending = client.clientManager.dispose()
        assertEquals(1, pending.size)
        assertTrue(pending.single().action is LoyaltyTransaction)
    }

    /**
     * A request the app refuses as busy is sent again later, not failed at once; after the last
     * attempt it fails with 430.
     */
    @Test
    fun busyAppIsRetried() {
        RenbezaHost.install()
        // A loyalty transaction of an earlier client keeps the app busy at its card step.
        var asked = false
        RenbezaHost.newClient().transactionManager.requestFor(loyalty { asked = true }) { it.process() }
        assertTrue(RenbezaHost.idleUntil { asked })

        val client = RenbezaHost.newClient()
        var refused: Failure? = null
        var obtained = false
        client.transactionManager.requestFor(object : PaymentTransaction {
            override val amount = Amount(100, dkk)
            override fun onSuccess(request: Request, result: Transaction) {}
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                refused = failure
            }
        }) { obtained = true; it.process() }
        assertTrue(RenbezaHost.idleUntil { obtained })
        // The busy answer only schedules a retry: nothing has failed yet.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertNull(refused)

        assertTrue(RenbezaHost.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            refused != null
        })
        assertEquals(430, refused!!.code)
    }

    private fun loyalty(onAsked: () -> Unit) = object : LoyaltyTransaction {
        override val amount = Amount(100, dkk)
        override fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>) = onAsked()
        override fun onSuccess(request: Request, result: Transaction) {}
        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {}
    }
}

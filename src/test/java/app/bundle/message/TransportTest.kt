/*
 * Robolectric tests of one request and its reply over Messengers. Each test calls send, which
 * registers a main-looper Handler as the bound service, binds it through ServiceBinder, and opens
 * a MessengerConnection through a SimpleRouter. It then sends one request with SendRequestTask.
 * The task's callback puts each reply or error pair into answers, and the connection's own handler
 * puts other messages into unsolicited. Tests then idle the main looper past the timeout, or close
 * the connection, and check which outcome arrived. The connection field is set only inside send,
 * so a test must call send before it uses it.
 */
package app.bundle.message

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.activity.tasks.BundleHolder
import app.client.request.IntentFactory
import app.component.request.SimpleRouter
import app.component.resolve.ComponentSetup
import app.component.resolve.DefaultConfig
import app.intent.resolve.ServiceBinder
import app.intent.resolve.ServiceBinding
import app.intent.resolve.ServiceCallbacks
import app.log.LogSettings
import app.log.OutputFormatter
import app.log.SoftLog
import app.log.core.DefaultLogger
import app.log.file.LogCatConfig
import app.log.file.LogCatLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TransportTest {

    /**
     * The 300 ms timeout here serves both as the request timeout and as the clock advance the
     * tests use.
     */
    private val options = object : RouterOptions {
        override val application: Application = RuntimeEnvironment.getApplication()
        override val log: SoftLog = DefaultLogger(Settings, "renbeza@client", null, 5, object : LogCatLogger(LogCatConfig()) {})
        override fun configFor(id: Resolution): RequestConfig? = null
        override fun isCached() = false
        override fun getTimeoutMillis() = 300L
        override fun getVersion(): Version? = null
        override fun getLooper(): Looper? = null
        override fun isDebug() = false
    }
    /**
     * Messages the connection passes to its lambda instead of a request callback; the tests expect
     * none.
     */
    private val unsolicited = LinkedBlockingQueue<RequestMessage>()
    /**
     * Holds one reply or error pair per callback call; a poll waits at most 5 seconds for it.
     */
    private val answers = LinkedBlockingQueue<Pair<RequestMessage?, Exception?>>()
    private lateinit var connection: MessengerConnection

    /** A reply is matched to the callback of the request it answers. */
    @Test
    fun replyReachesItsCallback() {
        val request = send(withReplyTo = true)
        // If poll times out it returns null, and the !! then fails the test instead of letting it
        // hang.
        val (reply, error) = answers.poll(5, TimeUnit.SECONDS)!!
        assertNull(error)
        // The server negates arg2, and the reply is expected to read back as the request's
        // sequence value with the flag set to true.
        assertEquals(SignedSequence(request.sequence.value, true), reply!!.sequence)
        assertTrue(unsolicited.isEmpty())
    }

    /** A reply without replyTo is dropped: the callback only hears of the timeout. */
    @Test
    fun replyWithoutReplyToIsDropped() {
        send(withReplyTo = false)
        // Advances the looper clock by exactly the 300 ms timeout, so the delayed timeout runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(options.timeoutMillis))
        val (reply, error) = answers.poll(5, TimeUnit.SECONDS)!!
        assertNull(reply)
        // The server did answer, yet the callback only sees the timeout error.
        assertTrue(error is DelayedException)
        assertTrue(unsolicited.isEmpty())
    }

    /** A request the app never answers fails its callback once the timeout has passed. */
    @Test
    fun missingReplyTimesOut() {
        // With null, the server handler returns without replying.
        send(withReplyTo = null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(options.timeoutMillis))
        val (reply, error) = answers.poll(5, TimeUnit.SECONDS)!!
        assertNull(reply)
        assertTrue(error is DelayedException)
    }

    /** A connection already closing, as after its worker loop ended, still fails the requests waiting for an answer. */
    @Test
    fun closingConnectionFailsItsPendingRequests() {
        send(withReplyTo = null)
        // The connection is marked closing before it fails, and no idle runs first, so the error
        // must come from fail and not from the timeout.
        connection.setClosing(true)
        connection.fail(Exception("gone"))
        val (reply, error) = answers.poll(5, TimeUnit.SECONDS)!!
        assertNull(reply)
        assertTrue(error is ProcessingException)
    }

    /**
     * Installs a stand-in server as the host installs the app, binds it through the resolver and
     * sends one request. The server answers as the contract says, without replyTo when
     * [withReplyTo] is false, and not at all when it is null.
     */
    private fun send(withReplyTo: Boolean?): RequestMessage {
        val server = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Null means the server never answers.
                if (withReplyTo == null) return
                // The reply keeps the request's what and arg1 and negates arg2; for example, an
                // arg2 of 5 goes back as -5.
                val reply = Message.obtain(null, msg.what, msg.arg1, -msg.arg2)
                // The reply carries a replyTo only when withReplyTo is true.
                if (withReplyTo) reply.replyTo = Messenger(this)
                reply.data.putParcelable(BundleHolder.Keys.PRIMARY.key, PersistableBundle().apply { putString("1", "ok") })
                // The reply goes back over the Messenger that the request named as its replyTo.
                msg.replyTo.send(reply)
            }
        }
        val component = ComponentName("io.renbeza", "io.renbeza.ServerService")
        // The service is registered with the package manager, and bindService then hands out this
        // handler's binder.
        shadowOf(options.application.packageManager).addServiceIfNotPresent(component)
        shadowOf(options.application).setComponentNameAndServiceForBindService(component, Messenger(server).binder)

        val bound = LinkedBlockingQueue<IBinder>()
        val callbacks = object : ServiceCallbacks<ServiceBinding> {
            override fun connect(name: ComponentName, binder: IBinder) = object : ServiceBinding {
                override val componentName = name
                // The binding counts as connected only while the binder is alive.
                override val connected get() = binder.isBinderAlive
                override val binder = binder
            }.also { bound += binder }
            override fun fail(name: ComponentName?, binding: ServiceBinding?, reason: String) {}
        }
        val setup = ComponentSetup(DefaultConfig(options, true, false, arrayOf()), Service::class.java, IntentFactory.INSTANCE)
        ServiceBinder.FACTORY.create(setup, callbacks).bind(callbacks, setup)
        // Runs the main looper so the bind completes and its connect callback fills bound.
        shadowOf(Looper.getMainLooper()).idle()

        val router = SimpleRouter(0, "test", options, null)
        // Stored in the field so closingConnectionFailsItsPendingRequests can close this same
        // connection later.
        connection = MessengerConnection(router, null) { _, message, _ -> message?.let { unsolicited += it } }
        val data = PersistableBundle().apply { putString("1", "request") }
        // The !! fails the test at once if the router gives no request.
        val request = router.startWithResolution(Resolution(41, 0), mapOf(BundleHolder.Keys.PRIMARY to data), router.currentVersion(), "test")!!
        // single() throws unless exactly one binder was bound.
        SendRequestTask(connection, request, Messenger(bound.single()), options.timeoutMillis) { _, reply, error ->
            answers += reply to error
        }.invoke()
        // Lets the server handle the request and lets its reply, if any, reach the connection.
        shadowOf(Looper.getMainLooper()).idle()
        return request
    }

    /**
     * Log settings with no level bounds and no formatters; withFormatters ignores its argument and
     * returns this same object.
     */
    private object Settings : LogSettings {
        override val min: Int? = null
        override val max: Int? = null
        override val disposed = false
        override val application: Application? = null
        override val formatters: Map<Class<*>, OutputFormatter> = emptyMap()
        override fun withFormatters(formatters: Map<Class<*>, OutputFormatter>): LogSettings = this
        override val messageFormatter: ((LogSettings, String) -> String?)? = null
    }
}

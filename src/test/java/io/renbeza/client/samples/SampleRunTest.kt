/*
 * Runs every sample suite through StartExample.runSamples, adding one final sample. That sample
 * takes a snapshot of the client's processed requests and returns null, so the runner goes on and
 * disposes the client. The test then checks that all 34 requests recorded in the snapshot
 * succeeded.
 */
package io.renbeza.client.samples

import io.renbeza.client.Processed
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaHost
import io.renbeza.client.RequestState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampleRunTest {

    @After
    fun dispose() {
        Renbeza.disposeClient()
    }

    /** The runner runs every suite to its end; each sample's request ends as its sample expects: all succeed. */
    @Test
    fun everySampleRequestSucceeds() {
        RenbezaHost.install()
        var processed: List<Processed> = emptyList()
        val client = StartExample.runSamples(listOf({ client, _, _ -> processed = client.clientManager.processed(); null }))
        assertTrue(StartExample.idleUntil { client.clientManager.disposed })
        // The snapshot is taken by the last sample, so it holds every request made by the suites
        // before it.
        assertEquals(34, processed.size)
        assertEquals(emptyList<Processed>(), processed.filter { it.state != RequestState.SUCCEEDED })
    }
}

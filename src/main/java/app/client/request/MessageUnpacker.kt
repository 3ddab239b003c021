package app.client.request

import android.os.PersistableBundle
import app.activity.tasks.BundleHolder
import app.bundle.message.RequestMessage
import app.client.core.RequestFailure

/**
 * Takes a message of the app apart: its result section and the failure in its failure section.
 */
internal object MessageUnpacker {

    fun unpack(context: RequestContext, message: RequestMessage): Pair<PersistableBundle, RequestFailure?> {
        val result = message.getExtra(BundleHolder.resultKey) ?: PersistableBundle.EMPTY
        val failure = context.marshaller.fromBundle(null, message.id, message.getExtra(BundleHolder.failureKey), message.route)
        return result to failure
    }
}

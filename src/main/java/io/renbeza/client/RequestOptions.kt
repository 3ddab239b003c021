package io.renbeza.client

import android.content.ComponentName
import android.os.PersistableBundle
import java.util.Locale

/**
 * Options sent with a request. They can be set until the request is processed; unset ones take
 * the client's options or defaults.
 */
interface RequestOptions : Output {

    val requestId: String

    var activityToResume: ComponentName?

    var resumedDeadline: Long?

    /**
     * The locale the Renbeza app shows itself in.
     */
    var appLocale: Locale?

    /**
     * Data of the POS app passed along with the request.
     */
    var posData: PersistableBundle?

    /**
     * The same as [posData].
     */
    var appData: PersistableBundle?

    var token: String?

    var compatibility: ClientCompatibility?

    /**
     * Whether [RequestHandler.onProcessing] gets processing updates, for a [ProcessingAction].
     */
    var processingUpdates: Boolean?
}

package app.intent.resolve

import android.content.ComponentName
import android.os.IBinder

/**
 * What a [ServiceBinder] reports to: [connect] wraps the binder of a connected service, [fail]
 * hears of a bind that failed, died or found nothing, with the binding it had, if any.
 */
interface ServiceCallbacks<C : ServiceBinding> {
    fun connect(name: ComponentName, binder: IBinder): C
    fun fail(name: ComponentName?, binding: C?, reason: String)
}

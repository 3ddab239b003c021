package app.intent.resolve

import android.content.ComponentName
import android.os.IBinder

/**
 * A bound service as [ServiceCallbacks.connect] hands it to the binder: the component it came
 * from, the binder it talks through, and whether it still counts as connected.
 */
interface ServiceBinding {
    val componentName: ComponentName?
    val connected: Boolean
    val binder: IBinder?
}

package app.client.request

import android.os.PersistableBundle
import app.activity.tasks.ActivityTask
import app.bundle.message.Version
import app.client.core.ActionRequest
import app.client.core.RequestOptionsImpl

/**
 * Writes the action section of a message: the request's id (none before the app gave one), its
 * options and the state of the task it reports.
 */
internal interface ActionResolver {

    fun resolve(requestId: String?, action: ActionRequest?, options: RequestOptionsImpl?, task: ActivityTask, version: Version?): PersistableBundle?
}

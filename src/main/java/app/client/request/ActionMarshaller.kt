/*
 * Joins header writing, result mapping and action-section writing for one action type. Its own two
 * methods turn an action's input into a bundle and a reply back into a result; resolve needs a
 * non-null version.
 */
package app.client.request

import app.client.core.ActionContext
import app.bundle.message.Destination
import app.bundle.message.Resolution
import app.bundle.message.Version
import app.client.core.RequestFailure

import android.os.PersistableBundle
import app.activity.tasks.ActivityTask
import app.client.core.ActionRequest
import app.client.core.RequestOptionsImpl

import io.renbeza.client.Action

internal interface ActionMarshaller<A : Action<*>> : Marshaller, ResultMapper, ActionResolver {

    /**
     * Writes obj for the action as a bundle of the given version, under the resolution mediaType.
     */
    fun marshal(mediaType: Resolution, destination: Destination?, action: ActionContext<*>, obj: Any?, version: Version): PersistableBundle

    /**
     * Maps a reply's bundle or its failure to the action's result; either may be null.
     */
    fun toResult(mediaType: Resolution, destination: Destination?, action: Action<*>, bundle: PersistableBundle?, failure: RequestFailure?, previousResultData: PersistableBundle?, version: Version): Any?

    /**
     * The action section is the header with this marshaller's options on top.
     */
    override fun resolve(requestId: String?, action: ActionRequest?, options: RequestOptionsImpl?, task: ActivityTask, version: Version?): PersistableBundle? =
        writeOptions(requestId, action, options, task, version!!)

}

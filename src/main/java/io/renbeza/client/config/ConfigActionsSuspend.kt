/*
 * Turns callback-driven client actions into suspend functions that each hand an anonymous action
 * object and a request code to awaitAction and return its result. Each object extends
 * ContinuationAction with the type the function returns, or ChunkedListContinuation when the
 * result is a list. Each object passes failures to the continuation's two-argument onFailure and
 * overrides toString to give a label for messages. Some objects answer the action's prompts with
 * values the caller supplied, and some callers set the app locale through the options lambda.
 */
package io.renbeza.client.config

import app.client.core.ChunkedListContinuation
import app.client.core.ContinuationAction
import app.config.actions.awaitAction
import app.client.core.ActionMessages.buildMessage as stringifyAction
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaApp
import java.util.Locale

@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG)
suspend fun LoginRenbeza.Caller.call(manager: ConfigManager, credentials: RenbezaCredentials, forced: Boolean = false, requestCode: Long? = null): Boolean = awaitAction(manager, requestCode, object : ContinuationAction<Boolean>(), LoginRenbeza {

    // Login is forced when requested, or when an unlock token is supplied.
    override val force = forced || credentials.unlockToken?.isNotEmpty() == true

    // Answers the credentials prompt with the caller's credentials only in the ENTER_CREDENTIALS
    // state. In any other state it fails the callback with code 2000 and the state, so credentials
    // are never offered to a different prompt.
    override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
        if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
            callback.invoke(request, credentials)
        } else {
            fail(callback, request, 2000, state)
        }
    }

    override fun toString(): String {
        // Shows only whether an unlock token is present, never its value. The force field reports
        // the forced argument as passed, not the value derived from the unlock token.
        return stringifyAction(this, "LoginRenbeza.callAwait", request?.requestCode, "force: $forced; unlock-token: ${credentials.unlockToken != null}")
    }

    // Drops the manager and forwards the request and failure to the continuation's own onFailure.
    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }

    // Runs clobber on the credentials before super.onFinal, so that step happens before the
    // continuation finishes. The manager is cast to ConfigManager, which is the type every caller
    // in this file passes.
    override fun onFinal(manager: Manager<*>?, requestCode: Long?, request: Request, produced: Any?) {
        (manager as ConfigManager).clobber(credentials)
        super.onFinal(manager, requestCode, request, produced)
    }
}, null)

/**
 * Has no prompt handlers of its own and relies on the defaults of LaunchRenbeza and
 * ContinuationAction.
 */
@Compatibility(RenbezaApp.GreaterOrEqualThan, "1.4.0")
@Require(Privileges.CONFIG)
suspend fun LaunchRenbeza.Caller.call(manager: ConfigManager, locale: Locale? = null, requestCode: Long? = null): Boolean = awaitAction(manager, requestCode, object : ContinuationAction<Boolean>(), LaunchRenbeza {

    // Uses the shared stringify helper with only a label, because this action carries no
    // caller-specific fields to show.
    override fun toString(): String {
        return stringify("LaunchRenbeza.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, options = {
    if (locale != null) {
        // Sets appLocale only when a locale is given; a null locale leaves the option at whatever
        // value it already has.
        it.appLocale = locale
    }
})

@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG)
suspend fun LoginAtRenbeza.Caller.call(manager: ConfigManager, force: Boolean = false, locale: Locale? = null, requestCode: Long? = null): Boolean = awaitAction(manager, requestCode, object : ContinuationAction<Boolean>(), LoginAtRenbeza {

    // Exposes the caller's force flag to the action unchanged; false by default.
    override val force = force

    override fun toString(): String {
        return stringifyAction(this, "LoginAtRenbeza.callAwait", request?.requestCode, "force: $force")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, options = {
    if (locale != null) {
        it.appLocale = locale
    }
})

/**
 * Unlike the plain login and launch calls, this one needs the CONFIG_ADMIN_REMOTE privilege and
 * resolves to a Store.
 */
@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG_ADMIN_REMOTE)
suspend fun ConfigureAtRenbeza.Caller.call(manager: ConfigManager, locale: Locale? = null, requestCode: Long? = null): Store = awaitAction(manager, requestCode, object : ContinuationAction<Store>(), ConfigureAtRenbeza {

    override fun toString(): String {
        return stringify("ConfigureAtRenbeza.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, options = {
    if (locale != null) {
        it.appLocale = locale
    }
})

@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG)
suspend fun GetRenbezaKey.Caller.call(manager: ConfigManager, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null): RenbezaKey = awaitAction(manager, requestCode, object : ContinuationAction<RenbezaKey>(), GetRenbezaKey {

    // The key type the action requests; it defaults to RenbezaKeyTypes.PASSWORD when the caller
    // omits it.
    override val type = type

    override fun toString(): String {
        return stringifyAction(this, "GetRenbezaKey.callAwait", request?.requestCode, "type: $type")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

/**
 * Needs CONFIG_ADMIN and resolves to the Store that the action produces.
 */
@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG_ADMIN)
suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, store: Store, requestCode: Long? = null): Store = awaitAction(manager, requestCode, object : ContinuationAction<Store>(), ConfigureRenbeza {

    override fun toString(): String {
        return stringifyAction(this, "ConfigureRenbeza.callAwait", request?.requestCode, "store: $store")
    }

    // Ignores the offered stores list and always answers with the store the caller passed, even if
    // that store is not in the list.
    override fun onStore(request: Request, stores: List<Store>, callback: Action.Callback<Store>) {
        callback.invoke(request, store)
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

@Compatibility(RenbezaApp.GreaterOrEqualThan, "1.4.0")
@Require(Privileges.CONFIG)
suspend fun GetRuntime.Caller.call(manager: ConfigManager, requestCode: Long? = null): List<String> = awaitAction(manager, requestCode, object : ChunkedListContinuation<String>(), GetRuntime {

    override fun toString(): String {
        return stringify("GetRuntime.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

/**
 * Unlike GetStores below, this resolves to a single Store and needs only the CONFIG privilege.
 */
@Compatibility(RenbezaApp.GreaterOrEqualThan, "1.4.0")
@Require(Privileges.CONFIG)
suspend fun GetStore.Caller.call(manager: ConfigManager, requestCode: Long? = null): Store = awaitAction(manager, requestCode, object : ContinuationAction<Store>(), GetStore {

    override fun toString(): String {
        return stringify("GetStore.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

/**
 * Collects every store into a List through ChunkedListContinuation and needs the
 * CONFIG_ADMIN_REMOTE privilege.
 */
@Compatibility(RenbezaApp.GreaterThan, "1.4.2")
@Require(Privileges.CONFIG_ADMIN_REMOTE)
suspend fun GetStores.Caller.call(manager: ConfigManager, requestCode: Long? = null): List<Store> = awaitAction(manager, requestCode, object : ChunkedListContinuation<Store>(), GetStores {

    override fun toString(): String {
        return stringify("GetStores.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

/**
 * Resolves to the Capabilities the action produces; it has no prompt handlers, only the toString
 * label and failure forwarding.
 */
@Compatibility(RenbezaApp.GreaterOrEqualThan, "1.4.0")
@Require(Privileges.CONFIG)
suspend fun GetCapabilities.Caller.call(manager: ConfigManager, requestCode: Long? = null): Capabilities = awaitAction(manager, requestCode, object : ContinuationAction<Capabilities>(), GetCapabilities {

    override fun toString(): String {
        return stringify("GetCapabilities.callAwait")
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        onFailure(request, failure)
    }
}, null)

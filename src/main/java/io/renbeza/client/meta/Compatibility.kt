package io.renbeza.client.meta

/**
 * The [outcome] of a call, property or parameter with the Renbeza app versions that compare to
 * [version] by the [operator].
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Compatibility(val operator: RenbezaApp, val version: String, val outcome: Outcome = Outcome.SUCCESS)

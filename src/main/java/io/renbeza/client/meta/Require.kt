package io.renbeza.client.meta

import io.renbeza.client.Privileges

/**
 * The privileges an action type or call requires, any one of them sufficing.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Require(vararg val privileges: Privileges)

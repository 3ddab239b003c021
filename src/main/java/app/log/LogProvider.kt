/*
 * Gives access to a SoftLog; ApplicationProvider extends it with an Application.
 */
package app.log

interface LogProvider {

    val log: SoftLog

}

/*
 * An empty marker class that log options use as their formatter type.
 */
package app.log;

public final class LogTag {}

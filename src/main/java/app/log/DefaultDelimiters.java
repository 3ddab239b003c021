/*
 * Holds the shared opening, closing and separator strings for printed collections.
 */
package app.log;

import kotlin.Triple;

public final class DefaultDelimiters {

    public static final Triple<String, String, String> defaultDelimiters = new Triple<>("[", "]", ", ");

}

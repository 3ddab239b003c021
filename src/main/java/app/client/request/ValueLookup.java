/*
 * Resolves a string to a value of the given type by calling EnumParser.INSTANCE.parse, which takes
 * its two arguments in the opposite order.
 */
package app.client.request;

import app.sdk.client.core.marshal.EnumParser;

public final class ValueLookup {
    public static final <T> T lookup(String value, Class<T> type) {
        return EnumParser.INSTANCE.parse(type, value);
    }
}

package app.client.request;

public final class ValueLookup {
    /**
     * Arguments reach the registry in swapped order: type first, then value.
     */
    public static final <T> T lookup(String value, Class<T> type) {
        return ValueRegistry.INSTANCE.find(type, value);
    }
}

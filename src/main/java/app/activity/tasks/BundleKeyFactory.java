package app.activity.tasks;

import app.bundle.message.BundleKey;

import java.util.Set;

/**
 * Creates the bundle keys of ConfigKeys and the other key holders from their numbers.
 */
public final class BundleKeyFactory {

    /**
     * The key's name in a bundle is its number as a decimal string, e.g. 115 gives "115"; the name
     * is also added to names.
     */
    public static <T> BundleKey<T> createKey(int number, Set<String> names, Class<T> type) {
        String key = Integer.toString(number);
        names.add(key);
        return new TypedKey<>(key, type);
    }
}

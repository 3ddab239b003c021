/*
 * Factory methods for names: namedWithIdentity builds an IdentityNameImpl, and named returns a
 * plain Named whose getName and toString both return the given string.
 */
package app.util;

public final class Names {

    public static NamedIdentity namedWithIdentity(String name, Object identity) {
        return new IdentityNameImpl(name, identity);
    }

    public static Named named(String name) {
        return new Named() {
            public final String value;

            {
                value = name;
            }

            @Override
            public String getName() { return value; }
            @Override
            public String toString() { return value; }
        };
    }

}

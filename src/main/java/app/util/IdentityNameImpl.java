/*
 * Pairs a name with an identity object, where a null identity makes the object its own identity.
 */
package app.util;

public final class IdentityNameImpl implements NamedIdentity {
    public final String givenName;
    public final Object givenIdentity;
    public final String name;
    public final Object identity;

    public IdentityNameImpl(String name, Object identity) {
        this.givenName = name;
        this.givenIdentity = identity;

        this.name = name;
        this.identity = identity == null ? this : identity;
    }

    @Override public Object getIdentity() { return identity; }
    @Override public String getName() { return name; }
    /**
     * A self-identified instance prints only its name; otherwise it prints the given name, a colon
     * and the identity's identity hash code.
     */
    @Override public String toString() { return identity == this ? name : (givenName + ':' + System.identityHashCode(identity)); }
}

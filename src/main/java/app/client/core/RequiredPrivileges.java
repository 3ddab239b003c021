/*
 * Lists the privileges the client core requires: a one-element list holding only CONFIG.
 */
package app.client.core;

import io.renbeza.client.Privileges;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RequiredPrivileges {
    public static final RequiredPrivileges INSTANCE = new RequiredPrivileges();
    public static final List<Privileges> privileges = CollectionsKt.listOf(Privileges.CONFIG);
}

package app.client.request;

import app.component.resolve.ComponentKey;

import org.jetbrains.annotations.NotNull;

public final class Environments {
    /**
     * All entries share the package io.renbeza; the last has a null environment.
     */
    @NotNull
    public static final ComponentKey[] ENVIRONMENTS = new ComponentKey[]{
            new ComponentKey("io.renbeza", "dev"),
            new ComponentKey("io.renbeza", "test"),
            new ComponentKey("io.renbeza", "qa"),
            new ComponentKey("io.renbeza", "sandbox"),
            new ComponentKey("io.renbeza", "staging"),
            new ComponentKey("io.renbeza", null)
    };
}

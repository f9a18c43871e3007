/*
 * Single shared ReflectionFactory, created once when the class loads and never replaced.
 */
package app.reflect;

import kotlin.jvm.internal.ReflectionFactory;

/**
 * Holds the factory that the references check for before building their owners.
 */
public class ReflectionAccess {
    public static final ReflectionFactory factory = new ReflectionFactory();
}

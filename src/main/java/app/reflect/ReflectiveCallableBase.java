/*
 * Abstract base for callable references that records the receiver, owning class, name, signature
 * and whether the callable is top-level. reflectOwner turns the owner into a package reference or
 * a class reference. Subclasses supply computeReflected, whose result they may cache in the
 * transient reflected field.
 */
package app.reflect;

import app.reflect.api.ReflectedCallable;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.PackageReference;
import kotlin.reflect.KDeclarationContainer;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of references to callables, holding the receiver, owner class, name and signature.
 */
public abstract class ReflectiveCallableBase implements ReflectedCallable, Serializable {
    public ReflectiveCallableBase(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * A null owner yields null; a top-level callable gets a package reference with an empty module
     * name; anything else gets a class reference.
     */
    public KDeclarationContainer reflectOwner() {
        if (owner == null) return null;
        if (isTopLevel) {
            // This check throws NullPointerException when ReflectionAccess.factory is null, before
            // any reference is built.
            Objects.requireNonNull(ReflectionAccess.factory);
            return new PackageReference(owner, "");
        }
        Objects.requireNonNull(ReflectionAccess.factory);
        return new ClassReference(owner);
    }

    public abstract ReflectedCallable computeReflected();

    public final Object receiver;
    /**
     * It is transient, so it is not serialized and must be computed again after deserialization.
     */
    public transient ReflectedCallable reflected;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    /**
     * The no-argument form leaves owner, name and signature null and uses the shared NoReceiver
     * marker as the receiver.
     */
    public ReflectiveCallableBase() {
        receiver = NoReceiver.instance;
        owner = null;
        name = null;
        signature = null;
        isTopLevel = false;
    }

    public static class NoReceiver implements Serializable {
        public static final NoReceiver instance = new NoReceiver();

        /**
         * Deserialization hands back the single shared instance, so receiver comparisons still
         * match after a round trip.
         */
        private Object readResolve() {
            return instance;
        }
    }
}

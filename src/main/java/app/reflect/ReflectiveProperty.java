/*
 * Property reference with no bound receiver whose owner class comes from a class-based declaration
 * container. computeReflected returns the reference itself, so the base class's toString falls
 * back to its fixed text.
 */
package app.reflect;

import app.reflect.api.ReflectedCallable;
import app.reflect.api.ReflectedProperty;
import app.reflect.functions.PropertyGetter;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KDeclarationContainer;

import java.util.Objects;

public class ReflectiveProperty extends ReflectivePropertyBase implements ReflectedProperty, PropertyGetter {
    public ReflectiveProperty(KDeclarationContainer owner, String name, String signature) {
        // owner must be a ClassBasedDeclarationContainer, or the cast throws. Flags 0 marks it not top-level.
        super(NoReceiver.instance, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, 0);
    }

    @Override
    public ReflectedCallable computeReflected() {
        // This throws if ReflectionAccess.factory is null; otherwise the property is its own
        // reflected form.
        Objects.requireNonNull(ReflectionAccess.factory);
        return this;
    }
}

package app.reflect;

import app.reflect.api.DeclarationContainer;
import app.reflect.api.ReflectedCallable;
import app.reflect.api.ReflectedProperty;
import app.reflect.functions.PropertyGetter;

import java.util.Objects;

public class ReflectiveProperty extends ReflectivePropertyBase implements ReflectedProperty, PropertyGetter {
    public ReflectiveProperty(DeclarationContainer owner, String name, String signature) {
        // owner must be a ClassBasedOwner, or the cast throws. Flags 0 marks it not top-level.
        super(NoReceiver.instance, ((ClassBasedOwner) owner).getOwnerClass(), name, signature, 0);
    }

    @Override
    public ReflectedCallable computeReflected() {
        Objects.requireNonNull(ReflectionAccess.factory);
        // Returns itself, so toString falls back to its plain text.
        return this;
    }
}

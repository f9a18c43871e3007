/*
 * Gives property references equality, hashing and text. Equality is based on owner, name,
 * signature and receiver, and the reflected form is computed lazily.
 */
package app.reflect;

import app.reflect.api.ReflectedProperty;

public abstract class ReflectivePropertyBase extends ReflectiveCallableBase implements ReflectedProperty {

    public ReflectivePropertyBase() {
    }

    public ReflectivePropertyBase(Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags sets isTopLevel: flags 1 or 3 give true, while 0 or 2 give false.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof ReflectivePropertyBase) {
            ReflectivePropertyBase that = (ReflectivePropertyBase) o;
            // Two property bases are equal when their owners, names and signatures match and their
            // receivers are equal or both null.
            if (!reflectOwner().equals(that.reflectOwner())) return false;
            if (!name.equals(that.name)) return false;
            if (!signature.equals(that.signature)) return false;
            return NullChecks.areEqual(receiver, that.receiver);
        }
        if (o instanceof ReflectedProperty) {
            // For any other property type, the comparison goes against the cached reflected form,
            // which is computed on first use.
            if (reflected == null) reflected = computeReflected();
            return o.equals(reflected);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The receiver is left out of the hash, so objects that are equal still hash alike.
        int result = reflectOwner().hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        if (reflected == null) reflected = computeReflected();
        // When the reflected form is a different object, its text is used; otherwise the fixed
        // fallback text is returned.
        if (reflected != this) return reflected.toString();
        return "property " + name + " (Kotlin reflection is not available)";
    }
}

// Stand-in for Google Play services' Task: the result of a client call. The stand-in clients finish their work before
// they return, so every Task they hand back is already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();
}

// Stand-in for Google Play services' Task: the result of a client call. The stand-in clients finish their work before
// they return, and the app reads nothing from the Task they hand back.
package com.google.android.gms.tasks;

public class Task<TResult> {
}

/*
 * Keeps a single Volley request queue for the whole process. getInstance creates the manager once
 * from the application context, and the constructor builds the queue immediately, so later
 * getRequestQueue calls return that same queue. The context is held only through a weak reference.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VolleyManager {
    public static VolleyManager instance;

    public RequestQueue requestQueue;

    public WeakReference<Context> contextRef;

    public VolleyManager(Context context) {
        contextRef = new WeakReference<>(context);

        requestQueue = getRequestQueue();

        new BitmapCache();

        new HashMap<>();
        new HashMap<>();

        new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so concurrent first calls create a single manager; using the application
     * context keeps no activity reachable from the singleton.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if(instance == null) {
            instance = new VolleyManager(context.getApplicationContext());
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if(requestQueue == null) {
             // Volley.newRequestQueue also starts the queue's worker threads.
             requestQueue = Volley.newRequestQueue(contextRef.get());
        }

        return requestQueue;
    }
}

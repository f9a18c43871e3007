/*
 * Fetches a NearbyResult from a URL on the loader's background thread by adding a Volley request
 * to the shared queue and blocking on a RequestFuture. The result is cached in a field, so a
 * restarted loader redelivers it without a new request. onStartLoading chooses between redelivery
 * and forceLoad, and deliverResult stores each result. onStopLoading and onReset cancel the task
 * and every queued request carrying the tag set in loadInBackground.
 */
package app.camera.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.util.VolleyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NearbyLoader extends AsyncTaskLoader<Object> {

    public String url;
    public NearbyResult result;
    public RequestQueue requestQueue;
    public final WeakReference<Context> contextRef;

    public NearbyLoader(Context context, String url) {
        super(context);

        contextRef = new WeakReference<>(context);
        this.url = url;

        requestQueue = VolleyManager.getInstance(contextRef.get()).getRequestQueue();
    }

    @Override
    public void onStartLoading() {
        // A stored result is handed back without network access; a null result, including one from
        // a failed load, forces a fresh request.
        if (result != null) {
            if (isStarted()) {
                super.deliverResult(result);
            }
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad(); // Attempt to cancel the current load task if possible.
        // The tag matches the one set on the request in loadInBackground, so only this loader's
        // requests are cancelled.
        requestQueue.cancelAll("nearby_loader_tag");
    }

    @Override
    public void onCanceled(Object data) {
    }

    @Override
    public void deliverResult(Object data) {
        // A failed load delivers null, which is stored, so the next onStartLoading loads again
        // instead of redelivering nothing.
        result = (NearbyResult) data;
        if (isStarted())
            super.deliverResult(result);
    }

    @Override
    public void onReset() {
        cancelLoad(); // Attempt to cancel the current load task if possible.
        requestQueue.cancelAll("nearby_loader_tag");

        if (result != null) {
            result = null;
        }
    }

    @Override
    public Object loadInBackground() {
        // This local shadows the cached field; the field is set only when deliverResult receives
        // this value.
        NearbyResult result = null;

        if (url != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");

            RequestFuture<NearbyResult> future = RequestFuture.newFuture();
            Request request = new JsonRequest<>(url, NearbyResult.class, headers, future, future);
            // The request gets a 10,000 ms initial timeout, one retry and a backoff multiplier of
            // 1, so the retry also waits 10 s: about 20 s in the worst case, inside the 30 s wait
            // below.
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 1, 1));
            request.setTag("nearby_loader_tag");
            VolleyManager.getInstance(contextRef.get()).getRequestQueue().add(request);
            try {
                // This will block the current thread. Since we are under the Loader
                // and LoaderManager, this will not lock up the UI.
                result = future.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                // A failed request leaves the result null.
            }
        }
        return result;
    }
}

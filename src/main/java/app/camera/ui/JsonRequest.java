package app.camera.ui;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class JsonRequest<T> extends Request<T> {

    public final Gson gson = new Gson();
    public final Class<T> clazz;
    public final Map<String, String> headers;
    public final Response.Listener<T> listener;

    public JsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    // Request headers.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers become an empty map, so getHeaders never returns null.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    // Delivers the parsed response to the listener.
    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }

    // Parses the response body as JSON into clazz.
    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // new String throws UnsupportedEncodingException for an unknown charset name, which is
            // caught below with parse errors.
            String rawJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));

            return Response.success(gson.fromJson(rawJson, this.clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Failures come back wrapped in ParseError instead of being thrown out of parseNetworkResponse.
            return Response.error(new ParseError(e));
        }
    }
}

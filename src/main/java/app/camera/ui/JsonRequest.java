package app.camera.ui;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class JsonRequest<T> extends c.a.b.o<T> {

    public final c.c.d.k_2 gson = new c.c.d.k_2();
    public final Class<T> clazz;
    public final Map<String, String> headers;
    public final c.a.b.q.b_2<T> listener;

    public JsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                          c.a.b.q.b_2<T> listener, c.a.b.q.a_2 errorListener) {
        // method 0 = GET
        super(0, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    // Request headers.
    @Override
    public Map<String, String> m() throws c.a.b.a_2 {
        // Null headers become an empty map, so m never returns null.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    // Delivers the parsed response to the listener.
    @Override
    public void g(T response) {
        listener.a(response);
    }

    // Parses the response body as JSON into clazz.
    @Override
    public c.a.b.q<T> w(c.a.b.l_2 response) {
        try {
            // new String throws UnsupportedEncodingException for an unknown charset name, which is
            // caught below with parse errors.
            String rawJson = new String(response.b, b.s.m.E(response.c, "ISO-8859-1"));

            return new c.a.b.q<>(gson.c(rawJson, this.clazz),
                    b.s.m.D(response));
        } catch (UnsupportedEncodingException | c.c.d.y e) {
            // Failures come back wrapped in c.a.b.n instead of being thrown out of w.
            return new c.a.b.q<>(new c.a.b.n(e));
        }
    }
}

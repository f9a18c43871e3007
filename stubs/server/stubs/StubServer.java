// Stand-in for the agency's feeds and web services, which can't be had here: one small HTTPS
// server on 127.0.0.1:443. The app's host names reach it through stubs/hosts
// (-Djdk.net.hosts.file) and a trust store made at build time (stubs/make-keystore.sh).
// It answers from the data files under stubs/data and from the request itself.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int PORT = 443;
    private static HttpsServer server;

    /** The bodies of the submissions accepted, in order (feedback, contact, report); GET /stub/received lists them. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Bodies that only a test's own call puts in place of a data file's, by path (e.g. "null": no urgent message). */
    public static final Map<String, String> overrides = new ConcurrentHashMap<>();
    /** ${now}, ${now+3h} or ${now-20m} (m, h or d), then ':' and a date format: filled in with the time of the request. */
    private static final Pattern NOW = Pattern.compile("\\$\\{now(?:([+-]\\d+)([mhd]))?:([^}]+)}");

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:" + PORT + ", data from " + data());
    }

    /** Starts the server unless it (or another copy of it) is already listening. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
    }

    static Path data() {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Reply reply = Routes.route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            if (reply == null && overrides.containsKey(path)) {
                reply = new Reply(200, type(path), overrides.get(path).getBytes(StandardCharsets.UTF_8));
            }
            if (reply == null) {
                Path file = data().resolve(path.substring(1)).normalize();
                // Paths without an extension (irps/api/dta/categoryora) are JSON files.
                if (!file.getFileName().toString().contains(".")) file = Paths.get(file + ".json");
                if (file.startsWith(data()) && Files.isRegularFile(file)) {
                    String name = file.toString();
                    reply = new Reply(200, type(name), type(name).contains("charset")
                            ? read(file).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file));
                } else {
                    reply = new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } finally {
            ex.close();
        }
    }

    static String type(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** A text data file, without its first line if that is a // comment (JSON has none), with ${now...} filled in. */
    static String read(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (text.startsWith("//")) text = text.substring(text.indexOf('\n') + 1);
        Matcher m = NOW.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 60000L
                    * (m.group(2).equals("m") ? 1 : m.group(2).equals("h") ? 60 : 1440);
            String date = new SimpleDateFormat(m.group(3), Locale.US).format(System.currentTimeMillis() + offset);
            m.appendReplacement(out, Matcher.quoteReplacement(date));
        }
        return m.appendTail(out).toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }
}

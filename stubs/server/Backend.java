/*
 * Replacement for the app's backend (AppConfig.URL, URL_image, the photo upload) and Google's directions and
 * place-autocomplete web services, which can't be had here: a small HTTP server on 127.0.0.1 that keeps its data
 * in memory (seed data in seed.txt). Paths: /Api/index.php (form field "tag", see Api),
 * /Api/Controller/upload_image.php, /public_html/uploads/member/<id>/1_<name>, /maps/api/... (see Google).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs an in-memory HTTP server on the loopback address, on a port the OS picks, so start() must
 * come before base(), which reads that port. Every request goes through serve. It merges the query
 * string and, for POST, the body into one field map, where body fields overwrite query fields of
 * the same name. It then dispatches by path to Api or Google. An unknown path or a null result
 * gives 404, and a RuntimeException gives 500, both with an empty body. places() and pushes() hand
 * out Api's own lists.
 */
public final class Backend {
    private final HttpServer http;
    private final Api api = new Api();

    private Backend(HttpServer http) {
        this.http = http;
    }

    public static Backend start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final Backend b = new Backend(s);
        s.createContext("/", x -> b.serve(x));
        s.start();
        return b;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Place list {name, latitude, longitude}, also used by autocomplete and directions. */
    public List<String[]> places() {
        return api.places;
    }

    /** Push messages the server would send over GCM: {regid, "type:id=typeId:id=notifId:id=text", member id}. */
    public List<String[]> pushes() {
        return api.pushes;
    }

    private void serve(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            if ("POST".equals(x.getRequestMethod())) form(new String(read(x.getRequestBody()), StandardCharsets.ISO_8859_1), p);
            if (path.equals("/Api/index.php")) {
                out = api.handle(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/Api/Controller/upload_image.php")) {
                out = api.upload(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/public_html/uploads/member/")) {
                out = api.image(path.substring("/public_html/uploads/member/".length()));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/maps/api/directions/xml")) {
                out = Google.directions(p).getBytes(StandardCharsets.UTF_8);
                type = "application/xml; charset=utf-8";
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                out = Google.autocomplete(p, api.places).getBytes(StandardCharsets.UTF_8);
            } else {
                out = null;
            }
            if (out == null) {
                code = 404;
                out = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = new byte[0];
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = x.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    /** Form/query decoding: the last copy of a field wins, a bare "k" is "". */
    static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    /** URL-decodes ('+' = space) as UTF-8, or as ISO-8859-1 when the bytes are not valid UTF-8. */
    static String dec(String s) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') o.write(' ');
            else if (c == '%' && hex(s, i + 1) >= 0) {
                o.write(hex(s, i + 1));
                i += 2;
            } else if (c < 256) o.write(c);
            else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                o.write(u, 0, u.length);
            }
        }
        byte[] b = o.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static int hex(String s, int i) {
        if (i + 2 > s.length()) return -1;
        int a = Character.digit(s.charAt(i), 16), b = Character.digit(s.charAt(i + 1), 16);
        return a < 0 || b < 0 ? -1 : a * 16 + b;
    }
}

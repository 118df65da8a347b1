// Stand-in for the app's outside servers (comic/square/user API, novel API, avatar upload host,
// CDN and plaza image hosts, IP lookup): one small local HTTP/1.1 server on a plain socket.
// The app reaches it through the JVM's http.proxyHost/http.proxyPort settings, so requests come
// in proxy form ("GET http://main.service.example/dacu_app/x.php?..") and are dispatched on host
// and path. Data lives in memory, seeded from seed.json beside this folder.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    /** A request as the handlers see it: host, path, and the query and form fields merged. */
    public static class Req {
        public String host;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int num(String key) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer with a non-zero code: {code, msg}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        JsonElement handle(Req req);
    }

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newFixedThreadPool(8);
    public final Store store;
    /** Every API call answered, in order: its path and parameters. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private final Routes routes;
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        store = Store.seeded();
        routes = new Routes(store);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "apiserver");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
    }

    /** Points this JVM's HttpURLConnection requests at the server (the app's one setting). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One request per connection. The request line is read by hand: the app sends raw spaces and
     * UTF-8 bytes in query values, so the target runs from the first space to the last " HTTP/".
     */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            int sp = line.indexOf(' ');
            int ver = line.lastIndexOf(" HTTP/");
            if (sp < 0 || ver <= sp) {
                return;
            }
            String target = line.substring(sp + 1, ver);
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            OutputStream out = c.getOutputStream();
            try {
                Req req = read(target, headers, body);
                byte[] stored = store.files.get(req.host + req.path);
                if (stored != null) {
                    send(out, 200, "image/png", stored);
                } else if (req.path.endsWith("MobileAppVersion.xml")) {
                    send(out, 200, "text/xml; charset=utf-8", store.versionXml().getBytes(StandardCharsets.UTF_8));
                } else if (req.path.endsWith(".zip")) {
                    send(out, 200, "application/zip", routes.chapterZip(req));
                } else if (isImage(req.path)) {
                    send(out, 200, "image/png", placeholderPng(req.path));
                } else {
                    JsonObject a = answer(req);
                    if (a.has("plain_text")) { // a reply that is plain text, not JSON
                        send(out, 200, "text/plain; charset=utf-8", a.get("plain_text").getAsString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(out, 200, "application/json; charset=utf-8", gson.toJson(a).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                out.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return out.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    JsonObject answer(Req req) {
        asked.add(req.path + " " + req.params);
        JsonObject out = new JsonObject();
        Handler h = routes.find(req);
        if (h == null) {
            out.addProperty("code", 404);
            out.addProperty("msg", "no such api: " + req.host + req.path);
            return out;
        }
        try {
            JsonElement data;
            synchronized (store) {
                data = h.handle(req);
            }
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("code")) {
                return data.getAsJsonObject(); // the handler wrote the whole body
            }
            out.addProperty("code", 0);
            out.addProperty("msg", "ok");
            if (data != null) {
                out.add("data", data);
            }
        } catch (Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        }
        return out;
    }

    private static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".webp") || p.endsWith(".bmp");
    }

    private static Req read(String target, Map<String, String> headers, byte[] body) {
        Req req = new Req();
        String rest = target;
        if (rest.startsWith("http://")) {
            rest = rest.substring(7);
            int slash = rest.indexOf('/');
            req.host = slash < 0 ? rest : rest.substring(0, slash);
            rest = slash < 0 ? "/" : rest.substring(slash);
        } else {
            req.host = String.valueOf(headers.get("host"));
        }
        req.host = req.host.replaceFirst(":\\d+$", "");
        int q = rest.indexOf('?');
        req.path = q < 0 ? rest : rest.substring(0, q);
        parseForm(q < 0 ? null : rest.substring(q + 1), req.params);
        String type = String.valueOf(headers.get("content-type"));
        if (type.startsWith("multipart/")) {
            Multipart.parse(body, type, req.params, req.files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s; // the app sends some GET values raw
        }
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** A solid-colour 48x48 PNG; the colour comes from the path, so each image looks its own. */
    static byte[] placeholderPng(String path) {
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int len = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int[] ints = { data.length };
        out.writeBytes(new byte[] { (byte) (ints[0] >> 24), (byte) (ints[0] >> 16), (byte) (ints[0] >> 8), (byte) ints[0] });
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
    }
}

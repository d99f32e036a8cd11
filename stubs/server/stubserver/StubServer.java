// Stand-in for the app's backend, which can't be had here: a small working server on loopback.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1 at a free port. POST endpoints take and answer JSON under the base path;
 * GET serves the pictures, product pages and the update APK that the replies point at.
 */
public final class StubServer {
    private static final String PREFIX = "/ExampleApp/";
    private static final String UPLOAD = "dfusermanage/uploadtupian";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String base;
    private final Map<String, Wire.Handler> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private int uploads;

    /** Loads stubs/server/seed.json (relative to user.dir) and starts listening. */
    public static StubServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
        store = new Store(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"), base);
        new AccountApi(store).register(routes);
        new TeamApi(store).register(routes);
        new CardApi(store).register(routes);
        new ContentApi(store).register(routes);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(PREFIX, this::serve);
        http.start();
    }

    /** http://127.0.0.1:&lt;port&gt;/ExampleApp/ */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to that mobile, whatever its type; null if none. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    /** What software_version3_android answers as data ("1" = published). */
    public void setPublishStatus(String status) {
        synchronized (store) {
            store.publish = status;
        }
    }

    /** The latest version that software_version5 announces, with its update dialog texts. */
    public void setLatestVersion(String version, String title, String content, String cancelText,
                                 String ensureText) {
        synchronized (store) {
            store.version = version;
            store.title = title;
            store.content = content;
            store.cancelText = cancelText;
            store.ensureText = ensureText;
        }
    }

    /** The bytes served at the update link, &lt;base&gt;download/app.apk. */
    public void setApk(byte[] bytes) {
        synchronized (store) {
            store.apk = bytes == null ? null : bytes.clone();
        }
    }

    /** The last feedback stored by complaintmanage/addIdea (keys as sent), or null. */
    public Map<String, String> lastFeedback() {
        synchronized (store) {
            return store.lastFeedback == null ? null : Collections.unmodifiableMap(store.lastFeedback);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "不支持的请求方法".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Wire.Handler h = routes.get(path);
            JsonObject reply;
            if (path.equals(UPLOAD)) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (h == null) {
                sendJson(ex, 404, Wire.fail(404, "接口不存在：" + path));
                return;
            } else {
                JsonObject request = parse(body);
                if (request == null) {
                    reply = Wire.fail(400, "请求格式错误");
                } else {
                    synchronized (store) {
                        reply = h.handle(request);
                    }
                }
            }
            sendJson(ex, 200, reply);
        } catch (RuntimeException e) {
            sendJson(ex, 500, Wire.fail(500, "服务器内部错误：" + e));
        } finally {
            ex.close();
        }
    }

    private JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = gson.fromJson(text, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String type = null;
        if (path.startsWith("img/")) {
            bytes = store.images.get(path.substring(4));
            type = bytes == null ? null : Images.contentType(bytes);
        } else if (path.equals("download/app.apk")) {
            synchronized (store) {
                bytes = store.apk;
            }
            type = "application/vnd.android.package-archive";
        } else if (path.matches("product/\\d+\\.html")) {
            String html;
            synchronized (store) {
                html = ContentApi.productPage(store, Integer.parseInt(path.replaceAll("\\D", "")));
            }
            bytes = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "未找到".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    /** dfusermanage/uploadtupian: stores the multipart part "imgs" and answers its GET URL. */
    private JsonObject upload(String contentType, byte[] body) {
        byte[] image = multipartPart(contentType, body, "imgs");
        if (image == null || image.length == 0) {
            return Wire.fail(400, "未收到图片");
        }
        String type = Images.contentType(image);
        if (!type.startsWith("image/")) {
            return Wire.fail(400, "图片格式不支持");
        }
        synchronized (store) {
            String name = "upload" + (++uploads) + "." + type.substring(6).replace("jpeg", "jpg");
            return Wire.ok("上传成功", new JsonPrimitive(store.putImage(name, image)));
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartPart(String contentType, byte[] body, String field) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]
                .replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + field + "\"")) {
                int from = headersEnd + headerEnd.length;
                int to = next - 2; // the CRLF before the next delimiter
                return Arrays.copyOfRange(body, from, Math.max(from, to));
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the servers the SDK talks to (crash reports, tracking, pay exchange, ...), which
 * are not here: one small HTTP server on 127.0.0.1 that does their work from the requests and
 * keeps what it is sent, so a run or a test can read it. src/main/assets/platform/game_config.json
 * points the SDK's server keys at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public static final String CONFIG = "src/main/assets/platform/game_config.json";

    private static Backend running;

    private final HttpServer server;
    private final String trackKey;

    /** Crash and bug reports, each as its form fields. */
    public final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
    /** Tracking batches accepted, each as its "data" text. */
    public final List<String> trackingLines = Collections.synchronizedList(new ArrayList<>());
    /** Order ids posted to the pay exchange. */
    public final List<String> exchangedOrders = Collections.synchronizedList(new ArrayList<>());

    /** Remote-push registrations, each device's latest by its uuid. */
    public final Map<String, JSONObject> pushDevices = new java.util.concurrent.ConcurrentHashMap<>();
    /** The account server of the account SDK, below /account/. */
    public final AccountServer account;
    /** The pay server of the pay SDK, below /pay/. */
    public final PayServer pay;
    /** The agreement version the agreement server publishes; its page is /agreement/user.html. */
    public volatile String agreementVersion = "1";
    /** While true the agreement server is down: its version request fails with status 503. */
    public volatile boolean agreementDown;
    /** Version requests the agreement server has had. */
    public final AtomicInteger agreementRequests = new AtomicInteger();
    /** While true the crash server refuses reports (code 1) and keeps none. */
    public volatile boolean refuseCrashReports;

    public Backend(int port, String trackKey) throws Exception {
        this.trackKey = trackKey;
        account = new AccountServer("http://127.0.0.1:" + port + "/account/",
                new String(Files.readAllBytes(Paths.get("stubs/backend/rsa_private_key.pem")), StandardCharsets.US_ASCII));
        pay = new PayServer(account.apps);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The backend the shipped game_config.json points at, started once per process.
     */
    public static synchronized Backend startFromConfig() throws Exception {
        if (running == null) {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8));
            int port = java.net.URI.create(config.getString("host")).getPort();
            running = new Backend(port, config.getString("track_key"));
            running.server.start();
            System.out.println("backend listening on 127.0.0.1:" + port);
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            respond(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void respond(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.startsWith("{")) {
            form.putAll(parseForm(body));
        }
        String answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.equals("/account/captcha") && !account.down) {
            send(exchange, 200, "image/png", account.captchaImage());
            return;
        }
        if (path.equals("/phone/helper/getagreeversion")) {
            agreementRequests.incrementAndGet();
        }
        if (path.equals("/crash/bugly/status")) {
            // The crash server takes reports: the SDK sends them now rather than keeping them.
            answer = new JSONObject().put("code", 0).toString();
        } else if (path.equals("/crash/index.php") && refuseCrashReports) {
            answer = new JSONObject().put("code", 1).toString();
        } else if (path.equals("/crash/index.php")) {
            crashReports.add(form);
            answer = new JSONObject().put("code", 0).toString();
        } else if (path.equals("/c.gif")) {
            answer = track(form);
        } else if (path.matches("/phone/exchange/[^/]+/[^/]+/android")) {
            exchangedOrders.add(form.get("babel_orderid"));
            answer = new JSONObject().put("code", 0).put("orderid", form.get("babel_orderid")).toString();
        } else if (path.equals("/push/register")) {
            answer = registerPush(new JSONObject(body));
        } else if (path.startsWith("/account/") && account.down) {
            status = 503;
            answer = new JSONObject().put("code", 503).toString();
        } else if (path.startsWith("/account/") && (answer = account.answer(path.substring(9), form)) != null) {
            if (answer.startsWith("<html>")) {
                type = "text/html; charset=utf-8";
            }
        } else if (path.startsWith("/pay/") && (answer = pay.answer(path.substring(5), form)) != null) {
            type = "application/json; charset=utf-8";
        } else if (path.equals("/phone/helper/getagreeversion") && agreementDown) {
            status = 503;
            answer = new JSONObject().put("code", 503).toString();
        } else if (path.equals("/phone/helper/getagreeversion")) {
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/agreement/user.html";
            JSONObject data = new JSONObject().put("status", 1).put("version", agreementVersion).put("agreeUrl", page);
            answer = new JSONObject().put("code", 0).put("data", data.toString()).toString();
        } else if (path.matches("/agreement/(user|privacy)\\.html")) {
            type = "text/html; charset=utf-8";
            answer = "<html><body><h1>" + path.substring(11, path.length() - 5) + " agreement</h1><p>version "
                    + agreementVersion + "</p></body></html>";
        } else {
            status = 404;
            answer = new JSONObject().put("code", 404).put("msg", "no such endpoint " + path).toString();
        }
        send(exchange, status, type, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * A tracking batch is kept when its "c" signature is the MD5 of the other fields sorted by
     * name as name=value, followed by the tracking key.
     */
    private String track(Map<String, String> form) throws JSONException {
        TreeMap<String, String> signed = new TreeMap<>(form);
        String sign = signed.remove("c");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        int errorCode = 1;
        if (md5(text + trackKey).equals(sign)) {
            errorCode = 0;
            String data = form.get("data");
            if (data != null && !data.isEmpty()) {
                trackingLines.add(data);
            }
        }
        return new JSONObject().put("error_code", errorCode).put("timestamp", System.currentTimeMillis() / 1000).toString();
    }

    /**
     * Keeps a device's registration when its sign is the MD5 of "android#gn#platform#timestamp".
     */
    private String registerPush(JSONObject registration) throws JSONException {
        String signed = "android#" + registration.optString("gn") + "#" + registration.optString("platform")
                + "#" + registration.optString("timestamp");
        if (!md5(signed).equals(registration.optString("sign")) || registration.optString("uuid").isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "bad sign").toString();
        }
        pushDevices.put(registration.getString("uuid"), registration);
        return new JSONObject().put("code", 0).toString();
    }

    /** True when the form's sign is MD5 of its other fields sorted and joined, plus the key. */
    static boolean signed(Map<String, String> form, String key) {
        if (key == null || form.get("sign") == null) {
            return false;
        }
        List<String> text = new ArrayList<>();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        return Backend.md5(String.join("&", text) + key).equals(form.get("sign"));
    }

    /** MD5 as 32 lower-case hex digits, as the SDK writes it. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new TreeMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}

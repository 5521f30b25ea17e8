// Stand-in for the app's backend (not part of the app): a small HTTP server answering the
// Retrofit calls of com.mellato.indiramane from stubs/backend/data.json. Used by the tests and by hand.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a local HTTP server on localhost, bound and started by the constructor and served by four
 * pool threads, and passes each request to route, which decodes the path segments and matches
 * /token or /api/values/<name>/<args> against a fixed argument count; a wrong count gives 404 and
 * a method other than POST gives 405. /token checks the form fields and returns a random
 * 32-hex-character bearer token held in memory, and every other call needs an Authorization header
 * of "Bearer" plus one of those tokens, or gets 401. Lookup calls answer JSON from BackendData,
 * while the OTP calls keep only the latest four-digit code for each mobile number and answer "0"
 * or "1" as plain text. Each upload is checked by BackendData.check, then appended as one JSON
 * line to the upload log and to an in-memory list that uploads(kind) copies out. Parse errors give
 * 400, other runtime errors give 500, and stop closes the server and then the pool.
 */
public final class BackendServer {

    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String DENIED = "{\"Message\":\"Authorization has been denied for this request.\"}";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final BackendData data;
    private final Path uploadLog;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> uploads = new HashMap<>();
    private final Object logLock = new Object();

    private BackendServer(int port, Path dataFile, Path uploadLog) throws IOException {
        this.data = new BackendData(dataFile);
        this.uploadLog = uploadLog;
        Path parent = uploadLog.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        for (String k : new String[]{"progress", "survey", "vacant"}) uploads.put(k, new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of("stubs/backend/data.json"), Path.of("target/backend-uploads.jsonl"));
    }

    public static BackendServer start(int port, Path dataFile, Path uploadLog) throws IOException {
        return new BackendServer(port, dataFile, uploadLog);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port actually bound (useful when started on port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The latest OTP made for that mobile number, or null. */
    public String otpFor(String mobile) {
        return otps.get(mobile);
    }

    /** The records accepted so far of that kind ("progress", "survey" or "vacant"), in the order received. */
    public List<JsonObject> uploads(String kind) {
        List<JsonObject> list = uploads.get(kind);
        if (list == null) throw new IllegalArgumentException("Unknown upload kind: " + kind);
        synchronized (list) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject o : list) copy.add(o.deepCopy());
            return copy;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer s = start(port);
        System.out.println("Stand-in backend listening on http://localhost:" + s.port() + "/");
    }

    // ---- HTTP ----

    private record Reply(int status, String type, String body) {}

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            r = new Reply(400, TEXT, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            r = new Reply(500, TEXT, "Server error: " + e);
        }
        byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String raw = ex.getRequestURI().getRawPath();
        List<String> seg = new ArrayList<>();
        for (String s : raw.split("/")) if (!s.isEmpty()) seg.add(decode(s));
        if (seg.isEmpty()) return notFound();
        String name = seg.get(0).equals("token") ? "token"
                : seg.size() >= 3 && seg.get(0).equals("api") && seg.get(1).equals("values") ? seg.get(2) : "";
        List<String> args = name.equals("token") ? seg.subList(1, seg.size()) : seg.subList(Math.min(3, seg.size()), seg.size());
        int arity = switch (name) {
            case "token", "FN_isExists", "FN_GET_OTP", "FN_Validate_OTP", "FN_down_District",
                    "FN_isUpProgressDetails", "FN_isUpSurvey", "FN_isUpVacntSite" -> 0;
            case "FN_Down_GP", "Fn_GetPubProgDataGPS" -> 2;
            case "Fn_GetProgDataGPS", "Fn_GetSurveydata", "Fn_GetVacantSiteData", "Fn_GetCompareVacantSiteGPSData" -> 3;
            default -> -1;
        };
        if (arity != args.size()) return notFound();
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
            ex.getResponseHeaders().set("Allow", "POST");
            return new Reply(405, TEXT, "Method not allowed");
        }
        if (name.equals("token")) return token(body);
        if (!authorised(ex.getRequestHeaders().getFirst("Authorization"))) return new Reply(401, JSON, DENIED);
        return switch (name) {
            case "FN_isExists" -> json(data.user(mobile(body)));
            case "FN_GET_OTP" -> otp(mobile(body));
            case "FN_Validate_OTP" -> validateOtp(body);
            case "FN_down_District" -> json(data.districts());
            case "FN_Down_GP" -> json(data.gps(args.get(0), args.get(1)));
            case "Fn_GetProgDataGPS" -> json(data.progress(args.get(0), args.get(1), args.get(2)));
            case "Fn_GetSurveydata" -> json(data.survey(args.get(0), args.get(1), args.get(2)));
            case "Fn_GetVacantSiteData" -> json(data.vacant(args.get(0), args.get(1), args.get(2)));
            case "Fn_GetCompareVacantSiteGPSData" -> json(data.compare(args.get(0), args.get(1), args.get(2)));
            case "Fn_GetPubProgDataGPS" -> json(data.publicProgress(args.get(0), args.get(1)));
            case "FN_isUpProgressDetails" -> upload("progress", body);
            case "FN_isUpSurvey" -> upload("survey", body);
            case "FN_isUpVacntSite" -> upload("vacant", body);
            default -> notFound();
        };
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Reply notFound() {
        return new Reply(404, TEXT, "Not found");
    }

    private Reply json(JsonElement e) {
        return new Reply(200, JSON, gson.toJson(e));
    }

    private static Reply text(String s) {
        return new Reply(200, TEXT, s);
    }

    // ---- token and authorisation ----

    private Reply token(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, v);
        }
        if (!CLIENT_ID.equals(form.get("username")) || !CLIENT_SECRET.equals(form.get("password"))
                || !"password".equals(form.get("grant_type")))
            return new Reply(400, JSON, "{\"error\":\"invalid_grant\"}");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 86399);
        return json(o);
    }

    private boolean authorised(String header) {
        if (header == null) return false;
        String[] parts = header.trim().split("\\s+");
        return parts.length == 2 && parts[0].equalsIgnoreCase("bearer") && tokens.contains(parts[1]);
    }

    // ---- OTP ----

    private static JsonObject object(String body) {
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new IllegalStateException("a JSON object is expected");
        return e.getAsJsonObject();
    }

    private static String mobile(String body) {
        String m = BackendData.str(object(body), "MobileNo");
        return m == null ? null : m.trim();
    }

    private Reply otp(String mobile) {
        if (mobile == null || !data.isOfficial(mobile)) return text("1");
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        return text("0");
    }

    private Reply validateOtp(String body) {
        JsonObject o = object(body);
        String mobile = BackendData.str(o, "MobileNo"), otp = BackendData.str(o, "OTP");
        String latest = mobile == null ? null : otps.get(mobile.trim());
        return text(latest != null && otp != null && latest.equals(otp.trim()) ? "0" : "1");
    }

    // ---- uploads ----

    private Reply upload(String kind, String body) throws IOException {
        JsonObject rec = object(body);
        String refusal = data.check(kind, rec);
        if (refusal != null) {
            System.out.println("Upload " + kind + " refused: " + refusal + " (BenfCode " + BackendData.str(rec, "BenfCode") + ")");
            return text(refusal);
        }
        JsonObject line = new JsonObject();
        line.addProperty("kind", kind);
        line.addProperty("received", Instant.now().toString());
        line.add("record", rec);
        synchronized (logLock) {
            Files.writeString(uploadLog, gson.toJson(line) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        List<JsonObject> list = uploads.get(kind);
        synchronized (list) {
            list.add(rec);
        }
        StringBuilder photos = new StringBuilder();
        for (String p : BackendData.photoKeys(kind)) photos.append(' ').append(p).append('=').append(BackendData.str(rec, p).length());
        System.out.println("Upload " + kind + " accepted: BenfCode=" + BackendData.str(rec, "BenfCode")
                + " Stage=" + BackendData.str(rec, "Stage") + " vLat=" + BackendData.str(rec, "vLat")
                + " vLong=" + BackendData.str(rec, "vLong") + " photo chars:" + photos);
        return text("0");
    }
}

/*
 * Stand-in for the app's own API server and file host, which can't be had. It runs on the JDK's
 * HTTP server, bound to 127.0.0.1 only, and computes every answer from the data files in
 * stubs/server/data/ (system property "stubs.data" overrides that path, relative to the working
 * directory):
 *
 *   site.json          package groups (in list order) and per-package list fields, road books,
 *                      ads, seed comments, the staff's reply text
 *   app.json           the app's latest version for checkupdate.php
 *   pkg/<id>/          one package as the app unpacks it: <id>.json, files/<stmtId>.mp3, images/
 *   img/, web/         covers, icons, ad images; plain pages for the in-app browser
 *
 * API: <base>/nb/voiceguide/<category>.php, POST form (UTF-8) or GET query; answers
 * {"ret":1,"message":"","data":...} or {"ret":0,"message":"...","data":null}.
 * Files (GET, Range honoured): /files/pkg/<id>.zip (zipped on the fly from pkg/<id>/, top folder
 * <id>/), /files/img/<name>, /files/audio/<pkgId>/<stmtId>.mp3, /files/web/<page>.html.
 * Paths in the data files that start with "/" are answered as absolute URLs of this server.
 * Messages, corrections, comments and statistics events live in memory while it runs.
 *
 * Tests: ApiServer.startShared() (port 18765, once per JVM). Alone:
 *   java -cp <classes> stubs.server.ApiServer [port]      (working directory: the project's root)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {

    public static final int SHARED_PORT = 18765;
    private static final String API_PATH = "/nb/voiceguide/";
    private static final int PREVIEW_COUNT = 5;
    /** Fixed entry time, so a package zip has the same bytes (and size) every time. */
    private static final long ZIP_TIME = 1704067200000L;

    private static ApiServer shared;

    private final File dataDir;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, String>> corrections = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private final List<Object> statEvents = new ArrayList<>();
    /** Overrides app.json's "ver" while set; reset() clears it. */
    private volatile String latestVersion;

    public ApiServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public static synchronized ApiServer startShared() {
        if (shared == null) {
            ApiServer s = new ApiServer(new File(System.getProperty("stubs.data", "stubs/server/data")), SHARED_PORT);
            try {
                s.start();
            } catch (IOException e) {
                throw new IllegalStateException("API server stand-in could not start on port " + SHARED_PORT, e);
            }
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : SHARED_PORT;
        ApiServer s = new ApiServer(new File(System.getProperty("stubs.data", "stubs/server/data")), p);
        s.start();
        System.out.println("API server stand-in at " + s.getRoot() + " (data " + s.dataDir.getAbsolutePath() + ")");
    }

    public synchronized void start() throws IOException {
        if (!new File(dataDir, "site.json").isFile()) {
            throw new IOException("no site.json in data dir " + dataDir.getAbsolutePath());
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        synchronized (ApiServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public String getRoot() {
        return getBaseUrl() + API_PATH;
    }

    // ---- state the tests observe ----

    /** Forgets messages, corrections, added comments and statistics events (seed comments return). */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        latestVersion = null;
        messages.clear();
        corrections.clear();
        statEvents.clear();
        comments.clear();
        Map<String, Object> seed = (Map<String, Object>) site().get("comments");
        if (seed != null) {
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Object c : (List<Object>) e.getValue()) {
                    l.add(new LinkedHashMap<>((Map<String, Object>) c));
                }
                comments.put(e.getKey(), l);
            }
        }
    }

    /** Makes checkupdate.php answer this version instead of app.json's, until reset(). */
    public void setLatestVersion(String ver) {
        latestVersion = ver;
    }

    /** Each correction's params: pkg_id, scene_lv1, scene_lv2, from, to, content. */
    public synchronized List<Map<String, String>> getCorrections() {
        return new ArrayList<>(corrections);
    }

    /** All messages in order: msg_content, staff_id, from_user, timestamp, type ("feedback"/"notice"), read. */
    public synchronized List<Map<String, Object>> getMessages() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            l.add(new LinkedHashMap<>(m));
        }
        return l;
    }

    /** Adds an unread staff message (a notice, outside the feedback thread). */
    public synchronized void addStaffMessage(String content) {
        addMessage(content, staffId(), false, "notice");
    }

    public synchronized int getUnreadCount() {
        int n = 0;
        for (Map<String, Object> m : messages) {
            if (!(Boolean) m.get("from_user") && !(Boolean) m.get("read")) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<Map<String, Object>> getComments(String pkgId) {
        return new ArrayList<>(comments.getOrDefault(pkgId, new ArrayList<>()));
    }

    public synchronized int getStatEventCount() {
        return statEvents.size();
    }

    public synchronized List<Object> getStatEvents() {
        return new ArrayList<>(statEvents);
    }

    // ---- HTTP ----

    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("..")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API_PATH) && path.endsWith(".php")) {
                String category = path.substring(API_PATH.length());
                Map<String, String> p = params(ex);
                Map<String, Object> env = new LinkedHashMap<>();
                int code = 200;
                try {
                    Object data = api(category, p);
                    env.put("ret", 1);
                    env.put("message", "");
                    env.put("data", data);
                } catch (Refused r) {
                    env.put("ret", 0);
                    env.put("message", r.getMessage());
                    env.put("data", null);
                    if (r.getMessage().startsWith("unknown category")) {
                        code = 404;
                    }
                }
                send(ex, code, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] body = file(path.substring("/files/".length()));
                if (body == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, path, body);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void sendFile(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".mp3") ? "audio/mpeg"
                : path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        // No ETag or Last-Modified header is sent and If-Range is never checked. A resumed
        // download therefore cannot tell that a file changed between requests, as it could with a
        // host that sends validators.
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single byte range is served. Several ranges, another unit or no Range header all
        // get the whole body with 200, not a multipart/byteranges answer. HTTP allows this,
        // because a server may ignore Range.
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, body);
            return;
        }
        String[] se = range.substring(6).trim().split("-", -1);
        long len = body.length;
        long start;
        long end;
        if (se[0].isEmpty()) {
            start = Math.max(0, len - Long.parseLong(se[1]));
            end = len - 1;
        } else {
            start = Long.parseLong(se[0]);
            end = se[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1]));
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) start, (int) end + 1));
    }

    // ---- files ----

    private byte[] file(String rel) throws IOException {
        String[] parts = rel.split("/");
        if (parts.length == 2 && parts[0].equals("pkg") && parts[1].matches("\\d+\\.zip")) {
            return zip(parts[1].substring(0, parts[1].length() - 4));
        }
        File f = null;
        if (parts.length == 3 && parts[0].equals("audio")) {
            f = new File(dataDir, "pkg/" + parts[1] + "/files/" + parts[2]);
        } else if (parts.length == 2 && (parts[0].equals("img") || parts[0].equals("web"))) {
            f = new File(dataDir, parts[0] + "/" + parts[1]);
        }
        return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** The package folder zipped with top folder <id>/, entries sorted, fixed times; null if no such package. */
    private byte[] zip(String id) throws IOException {
        File dir = new File(dataDir, "pkg/" + id);
        if (!new File(dir, id + ".json").isFile()) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            addToZip(zos, dir, id + "/");
        }
        return bos.toByteArray();
    }

    private static void addToZip(ZipOutputStream zos, File dir, String name) throws IOException {
        ZipEntry de = new ZipEntry(name);
        de.setTime(ZIP_TIME);
        zos.putNextEntry(de);
        zos.closeEntry();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                addToZip(zos, c, name + c.getName() + "/");
            } else {
                ZipEntry e = new ZipEntry(name + c.getName());
                e.setTime(ZIP_TIME);
                zos.putNextEntry(e);
                zos.write(Files.readAllBytes(c.toPath()));
                zos.closeEntry();
            }
        }
    }

    // ---- data ----

    private Map<String, Object> readJson(File f) {
        try {
            return asMap(Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    private Map<String, Object> site() {
        return readJson(new File(dataDir, "site.json"));
    }

    /** The package's <id>.json, or null when there is no such package. */
    private Map<String, Object> pkg(String id) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        File f = new File(dataDir, "pkg/" + id + "/" + id + ".json");
        return f.isFile() ? readJson(f) : null;
    }

    private List<String> pkgIds() {
        List<String> ids = new ArrayList<>();
        String[] names = new File(dataDir, "pkg").list();
        if (names != null) {
            for (String n : names) {
                if (pkg(n) != null) {
                    ids.add(n);
                }
            }
        }
        ids.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
        return ids;
    }

    /** The package's statements in file order, each {stmtId, subject, text}. */
    private static List<String[]> statements(Map<String, Object> pkg) {
        List<String[]> l = new ArrayList<>();
        for (Object cat : asMap(pkg.get("scene")).values()) {
            for (Object sub : asMap(asMap(cat).get("scene")).values()) {
                for (Map.Entry<String, Object> st : asMap(asMap(sub).get("statement")).entrySet()) {
                    Map<String, Object> s = asMap(st.getValue());
                    l.add(new String[] {st.getKey(), str(s.get("subject")), str(s.get("text"))});
                }
            }
        }
        return l;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A data path starting with "/" becomes an absolute URL of this server. */
    private String url(Object v) {
        String s = str(v);
        return s.startsWith("/") ? getBaseUrl() + s : s;
    }

    private String audioUrl(String pkgId, String stmtId) {
        return getBaseUrl() + "/files/audio/" + pkgId + "/" + stmtId + ".mp3";
    }

    private String staffId() {
        return str(site().get("staff_id"));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static String required(Map<String, String> p, String key, String message) throws Refused {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Refused(message);
        }
        return v;
    }

    private void addMessage(String content, String staff, boolean fromUser, String type) {
        messages.add(obj("msg_content", content, "staff_id", staff, "from_user", fromUser,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "type", type, "read", fromUser));
    }

    // ---- API ----

    private Object api(String category, Map<String, String> p) throws Refused, IOException {
        switch (category) {
            case "pkg_list.php":
                return pkgList();
            case "pkg_preview.php":
                return preview(p.get("pkg_id"));
            case "recommend_roadbook.php":
                return roadbooks(p.get("pkg_id"));
            case "trans.php":
                return trans(p);
            case "checkupdate.php": {
                Map<String, Object> app = readJson(new File(dataDir, "app.json"));
                return obj("ver", latestVersion != null ? latestVersion : str(app.get("ver")), "url", url(app.get("url")), "new", str(app.get("new")));
            }
            case "get_ad.php": {
                List<Object> l = new ArrayList<>();
                for (Object o : asList(site().get("ads"))) {
                    Map<String, Object> a = asMap(o);
                    l.add(obj("id", str(a.get("id")), "title", str(a.get("title")), "img", url(a.get("img")), "url", url(a.get("url"))));
                }
                return obj("list", l);
            }
            case "msg_list.php":
                return msgList(p);
            case "msg_unread.php":
                return obj("num", getUnreadCount());
            case "msg_submit.php": {
                String content = required(p, "msg_content", "消息内容不能为空");
                synchronized (this) {
                    addMessage(content, str(p.get("staff_id")), true, "feedback");
                    addMessage(str(site().get("staff_reply")), staffId(), false, "feedback");
                }
                return obj();
            }
            case "pkg_correct.php": {
                // CorrectRequestModel URL-encodes from, to and content itself, inside the form
                // encoding: they are decoded once more here (left as they are if that fails).
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[] {"pkg_id", "scene_lv1", "scene_lv2", "from", "to", "content"}) {
                    String v = str(p.get(k));
                    if (k.equals("from") || k.equals("to") || k.equals("content")) {
                        try {
                            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                        } catch (IllegalArgumentException e) {
                            // not encoded a second time
                        }
                    }
                    c.put(k, v);
                }
                required(c, "content", "纠错内容不能为空");
                synchronized (this) {
                    corrections.add(c);
                }
                return obj();
            }
            case "pkg_comments.php": {
                return obj("list", new ArrayList<Object>(getComments(str(p.get("pkg_id")))));
            }
            case "pkg_comment_add.php": {
                String content = required(p, "content", "留言内容不能为空");
                String pkgId = str(p.get("pkg_id"));
                Map<String, Object> c = obj("uname", str(site().get("comment_uname")), "content", content,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                synchronized (this) {
                    comments.computeIfAbsent(pkgId, k -> new ArrayList<>()).add(0, c);
                }
                return obj();
            }
            case "stat.php": {
                Object events;
                try {
                    events = Json.parse(required(p, "events", "没有统计事件"));
                } catch (IllegalArgumentException e) {
                    throw new Refused("统计事件不是 JSON 数组");
                }
                if (!(events instanceof List)) {
                    throw new Refused("统计事件不是 JSON 数组");
                }
                synchronized (this) {
                    statEvents.addAll((List<?>) events);
                    return obj("count", statEvents.size());
                }
            }
            default:
                throw new Refused("unknown category " + category);
        }
    }

    private Object pkgList() throws IOException {
        Map<String, Object> site = site();
        Map<String, Object> meta = asMap(site.get("packages"));
        List<Object> groups = new ArrayList<>();
        for (Object g : asList(site.get("groups"))) {
            Map<String, Object> group = asMap(g);
            List<Object> pkgs = new ArrayList<>();
            for (Object idObj : asList(group.get("pkg_ids"))) {
                String id = str(idObj);
                Map<String, Object> pkg = pkg(id);
                if (pkg == null) {
                    continue;
                }
                Map<String, Object> m = asMap(meta.get(id));
                pkgs.add(obj("id", Long.parseLong(id), "name", str(pkg.get("name")),
                        "img_cover", url(m.get("img_cover")), "img_bg", url(m.get("img_bg")),
                        "num_down", m.get("num_down") == null ? 0L : m.get("num_down"),
                        "size", (long) zip(id).length, "ver", str(m.get("ver")),
                        "file", getBaseUrl() + "/files/pkg/" + id + ".zip",
                        "url_travelguide", url(m.get("url_travelguide")), "pkg_logo", url(m.get("pkg_logo"))));
            }
            groups.add(obj("group_id", group.get("group_id"), "group_name", str(group.get("group_name")), "pkg_list", pkgs));
        }
        return obj("list", groups);
    }

    private Object preview(String pkgId) throws Refused {
        Map<String, Object> pkg = pkg(pkgId);
        if (pkg == null) {
            throw new Refused("没有这个语音包");
        }
        List<Object> l = new ArrayList<>();
        for (String[] s : statements(pkg)) {
            if (l.size() == PREVIEW_COUNT) {
                break;
            }
            l.add(obj("id", s[0], "from", s[1], "to", s[2], "url", audioUrl(pkgId, s[0])));
        }
        return obj("list", l);
    }

    private Object roadbooks(String pkgId) throws Refused {
        if (pkg(pkgId) == null) {
            throw new Refused("没有这个语音包");
        }
        List<Object> l = new ArrayList<>();
        for (Object o : asList(asMap(site().get("roadbooks")).get(pkgId))) {
            Map<String, Object> r = asMap(o);
            l.add(obj("pkg_id", pkgId, "title", str(r.get("title")), "img", url(r.get("img")),
                    "url", url(r.get("url")), "h5", url(r.get("h5"))));
        }
        return obj("list", l);
    }

    /**
     * Looks the sentence up among the phrases, on either side, of the packages whose lang_id is
     * the foreign side of the request (to for Chinese input, from for foreign input); the answer
     * is the other side and that phrase's audio.
     */
    private Object trans(Map<String, String> p) throws Refused {
        String text = required(p, "text", "请输入要翻译的内容").trim();
        String from = str(p.get("from")).toLowerCase();
        String to = str(p.get("to")).toLowerCase();
        for (String id : pkgIds()) {
            Map<String, Object> pkg = pkg(id);
            String lang = str(pkg.get("lang_id")).toLowerCase();
            for (String[] s : statements(pkg)) {
                String result;
                String want;
                if (s[1].trim().equalsIgnoreCase(text)) {
                    result = s[2];
                    want = to;
                } else if (s[2].trim().equalsIgnoreCase(text)) {
                    result = s[1];
                    want = from;
                } else {
                    continue;
                }
                if (!lang.isEmpty() && want.startsWith(lang)) {
                    return obj("text", result, "speak", audioUrl(id, s[0]));
                }
            }
        }
        throw new Refused("没有找到这句话的翻译");
    }

    private Object msgList(Map<String, String> p) {
        boolean feedbackOnly = "feedback".equals(p.get("msg_type"));
        long last = 0;
        try {
            last = Long.parseLong(str(p.get("last_timestamp")).trim());
        } catch (NumberFormatException e) {
            // none given: every message
        }
        List<Object> l = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> m : messages) {
                if (feedbackOnly && !"feedback".equals(m.get("type"))) {
                    continue;
                }
                if (Long.parseLong((String) m.get("timestamp")) <= last) {
                    continue;
                }
                m.put("read", true);
                // newest first: FeedBackActivity reverses the list to show the newest at the bottom
                l.add(0, obj("msg_content", m.get("msg_content"), "staff_id", m.get("staff_id"),
                        "from_user", m.get("from_user"), "timestamp", m.get("timestamp")));
            }
        }
        return obj("list", l);
    }
}

// Stand-in for the app's API server and its upload bucket, in-memory.
// API calls arrive as /api/<Controller>/<Action> (query parameters, form fields, multipart or a JSON
// body) and are answered with {"code":0,"msg":"","data":...}; the bucket takes a multipart POST to /
// with fields key and file (or a POST to /<key> with a file), and serves the bytes back at GET /<key>.
// Starting it also sends the JVM's URL connections (Glide's image reads) where yingxue.server points.
package com.bratanor.yingxue.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {

    public static class User {
        public int Id, age;
        public String code, jdrq, name, pass = "", phone = "", sex = "", headpir = "", remake = "",
                token = "", wxid = "", verify = "";
    }

    public static class Video {
        public int Id, portrait, play;
        public String title, address, size, remake, classcode, subuser, cover, scsj;
    }

    /** A parent category with its children in list; a child has no list. */
    public static class Category {
        public String classname, code, pcode, url = "";
        public List<Category> list;

        Category(String code, String classname, String pcode) {
            this.code = code;
            this.classname = classname;
            this.pcode = pcode;
        }
    }

    /** folluser follows usercode. */
    public static class Follow {
        public int id;
        public String folluser, usercode, time;
    }

    /** A user's like, dislike, favourite or watch of a video. */
    public static class Mark {
        public int id, homeid;
        public String usercode, time;
    }

    /** cid = its top-level comment (0 for a top-level one), pid = the comment replied to. */
    public static class Comment {
        public int id, homeid, pid, cid;
        public String usercode, remake, replycode = "", jdrq;
    }

    public static class Feedback {
        public int id;
        public String usercode, title, remake, time;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Mark> likes = new ArrayList<>(), dislikes = new ArrayList<>(),
            favourites = new ArrayList<>(), history = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public int vercode = Integer.getInteger("stub.vercode", 1);

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService pool;
    private final Map<String, Integer> seq = new HashMap<>();
    private static boolean routed;

    public static StubServer start(int port) {
        if (!routed) routeUrlConnections();
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.seed();
        s.server.start();
        return s;
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Once per JVM: http and https URL connections go where the yingxue.server setting points at
     * each connection, keeping the path, as the rxhttp replacement does for the app's requests. The
     * rewritten address opens with the JDK's own handler, which new URL(context, spec) keeps.
     */
    private static void routeUrlConnections() {
        routed = true;
        Map<String, URL> jdk = new HashMap<>();
        try {
            jdk.put("http", new URL("http://localhost/"));
            jdk.put("https", new URL("https://localhost/"));
            URL.setURLStreamHandlerFactory(protocol -> !jdk.containsKey(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String origin = System.getProperty("yingxue.server");
                    if (origin == null) return new URL(jdk.get(u.getProtocol()), u.toString()).openConnection();
                    URI to = URI.create(origin);
                    return new URL(jdk.get(to.getScheme()), to.getScheme() + "://" + to.getRawAuthority() + u.getFile()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Error alreadySet) {
            // Set by this class in another Robolectric sandbox: that handler reads the same setting.
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stub server at " + s.origin());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
            } else if (type.startsWith("application/json")) {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive()
                                ? e.getValue().getAsString() : e.getValue().toString()));
            } else if (body.length > 0 && path.startsWith("/api/")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), p);
            } else if (ex.getRequestMethod().equals("POST")) {
                String key = p.getOrDefault("key", path.substring(1));
                if (key.isEmpty() || !files.containsKey("file")) send(ex, 400, "text/plain", new byte[0]);
                else {
                    uploads.put(key, files.get("file"));
                    send(ex, 200, "text/plain", new byte[0]);
                }
            } else {
                byte[] data = uploads.get(path.substring(1));
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Objects.toString(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String endpoint, Map<String, String> p) throws IOException {
        JsonObject env = new JsonObject();
        String token = ex.getRequestHeaders().getFirst("token");
        User me = token == null || token.isEmpty() ? null : find(users, u -> u.token.equals(token));
        try {
            if (token != null && !token.isEmpty() && me == null) throw new Fail(99999, "Sign-in expired, please sign in again");
            Object data = call(endpoint, p, me);
            if (data == null) {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            env.addProperty("code", 0);
            env.addProperty("msg", "");
            env.add("data", gson.toJsonTree(data));
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to p, parts with a filename to files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0 && pos + sep.length + 2 <= body.length && body[pos + sep.length] != '-') {
            int start = pos + sep.length + 2, next = indexOf(body, sep, start), head = indexOf(body, blank, start);
            if (next < 0 || head < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) {
                if (headers.contains("filename=")) files.put(m.group(1), content);
                else p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    // ---- helpers ----

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    private static int n(Map<String, String> p, String key) {
        String v = s(p, key).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static String need(Map<String, String> p, String key, String msg) {
        if (s(p, key).isBlank()) throw fail(msg);
        return s(p, key);
    }

    private static <T> T find(List<T> list, Predicate<T> f) {
        return list.stream().filter(f).findFirst().orElse(null);
    }

    /** The next id of a kind of record (ids grow, never reused). */
    private int id(String kind) {
        return seq.merge(kind, 1, Integer::sum);
    }

    private static String ago(int minutes) {
        return LocalDateTime.now().minusMinutes(minutes).format(TIME);
    }

    private User userOr(String code) {
        User u = find(users, x -> x.code.equals(code));
        if (u == null) throw fail("No such user");
        return u;
    }

    private Video videoOr(int id) {
        Video v = find(videos, x -> x.Id == id);
        if (v == null) throw fail("No such video");
        return v;
    }

    private Comment commentOr(int id) {
        Comment c = find(comments, x -> x.id == id);
        if (c == null) throw fail("No such comment");
        return c;
    }

    private Follow follow(String folluser, String usercode) {
        return find(follows, f -> f.folluser.equals(folluser) && f.usercode.equals(usercode));
    }

    private static Mark mark(List<Mark> list, String usercode, int homeid) {
        return find(list, m -> m.usercode.equals(usercode) && m.homeid == homeid);
    }

    private static int flag(Object o) {
        return o == null ? 0 : 1;
    }

    /** Newest first: a page of 10 with ids below lastid (0 = first page). */
    private static <T> List<T> page(Stream<T> items, ToIntFunction<T> id, int lastid) {
        return items.filter(x -> lastid <= 0 || id.applyAsInt(x) < lastid)
                .sorted(Comparator.comparingInt(id).reversed()).limit(10).collect(Collectors.toList());
    }

    private String className(String code) {
        for (Category c : categories)
            for (Category child : c.list) if (child.code.equals(code)) return child.classname;
        return "";
    }

    // ---- JSON shapes of the app's entities ----

    /** User with the counts and the viewer's follow flag; the token only for the user themself. */
    private JsonObject user(User u, String viewer) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        if (!u.code.equals(viewer)) o.addProperty("token", "");
        o.addProperty("gzsl", follows.stream().filter(f -> f.folluser.equals(u.code)).count());
        o.addProperty("fssl", follows.stream().filter(f -> f.usercode.equals(u.code)).count());
        o.addProperty("gz", flag(follow(viewer, u.code)));
        o.addProperty("gzid", 0);
        return o;
    }

    private JsonObject video(Video v, String viewer) {
        JsonObject o = gson.toJsonTree(v).getAsJsonObject();
        User up = find(users, u -> u.code.equals(v.subuser));
        Mark watched = mark(history, viewer, v.Id);
        o.addProperty("classname", className(v.classcode));
        o.addProperty("subname", up == null ? "" : up.name);
        o.addProperty("headpir", up == null ? "" : up.headpir);
        o.addProperty("sc", flag(mark(favourites, viewer, v.Id)));
        o.addProperty("gz", flag(follow(viewer, v.subuser)));
        o.addProperty("dz", flag(mark(likes, viewer, v.Id)));
        o.addProperty("bxh", flag(mark(dislikes, viewer, v.Id)));
        o.addProperty("dzsl", likes.stream().filter(m -> m.homeid == v.Id).count());
        o.addProperty("plsl", comments.stream().filter(c -> c.homeid == v.Id).count());
        o.addProperty("isSelect", false);
        o.addProperty("wattime", watched == null ? v.scsj : watched.time);
        return o;
    }

    private List<JsonObject> videoPage(Predicate<Video> f, int lastid, String viewer) {
        return page(videos.stream().filter(f), v -> v.Id, lastid).stream()
                .map(v -> video(v, viewer)).collect(Collectors.toList());
    }

    /** Favourites or history of a user, newest mark first, continuing after the video lastid. */
    private List<JsonObject> marked(List<Mark> list, String usercode, int lastid, String timeField) {
        List<Mark> mine = list.stream().filter(m -> m.usercode.equals(usercode))
                .sorted(Comparator.comparingInt((Mark m) -> m.id).reversed()).collect(Collectors.toList());
        int from = lastid > 0 ? mine.size() : 0;
        for (int i = 0; i < mine.size(); i++) if (lastid > 0 && mine.get(i).homeid == lastid) from = i + 1;
        return mine.subList(from, Math.min(from + 10, mine.size())).stream().map(m -> {
            JsonObject o = video(videoOr(m.homeid), usercode);
            o.addProperty(timeField, m.time);
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject comment(Comment c) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        User u = find(users, x -> x.code.equals(c.usercode)), r = find(users, x -> x.code.equals(c.replycode));
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("headpir", u == null ? "" : u.headpir);
        o.addProperty("replyname", r == null ? "" : r.name);
        o.addProperty("plsl", comments.stream().filter(x -> x.cid == c.id).count());
        return o;
    }

    // ---- endpoints ----

    private Object call(String endpoint, Map<String, String> p, User me) {
        String viewer = !s(p, "usercode").isEmpty() ? s(p, "usercode")
                : !s(p, "userid").isEmpty() ? s(p, "userid") : me == null ? "" : me.code;
        int lastid = n(p, "lastid");
        switch (endpoint) {
            case "Users/PostProduct": {
                need(p, "verify", "Please enter the verification code");
                String phone = need(p, "phone", "Please enter the phone number");
                User u = find(users, x -> x.phone.equals(phone));
                if (u == null) {
                    u = newUser("User" + phone.substring(Math.max(0, phone.length() - 4)));
                    u.phone = phone;
                }
                return signIn(u);
            }
            case "Users/PostWXSign": {
                String wxid = need(p, "wxid", "WeChat id missing");
                User u = find(users, x -> x.wxid.equals(wxid));
                if (u == null) {
                    u = newUser(s(p, "name"));
                    u.wxid = wxid;
                    u.headpir = s(p, "headpir");
                    u.sex = s(p, "sex");
                }
                return signIn(u);
            }
            case "Users/GetAllProducts":
                return user(userOr(s(p, "code")), s(p, "userid"));
            case "Users/PostUpdusers": {
                User u = userOr(s(p, "code"));
                if (p.containsKey("name") && !s(p, "name").isBlank()) u.name = s(p, "name");
                if (p.containsKey("remake")) u.remake = s(p, "remake");
                if (p.containsKey("headpir") && !s(p, "headpir").isEmpty()) u.headpir = s(p, "headpir");
                return user(u, u.code);
            }
            case "Users/PostBindPone": {
                User u = userOr(s(p, "code"));
                need(p, "verify", "Please enter the verification code");
                String phone = need(p, "phone", "Please enter the phone number");
                if (find(users, x -> x != u && x.phone.equals(phone)) != null) throw fail("This phone number is already bound");
                u.phone = phone;
                return user(u, u.code);
            }
            case "Users/PostBindWX": {
                User u = userOr(s(p, "code"));
                String wxid = need(p, "wxid", "WeChat id missing");
                if (find(users, x -> x != u && x.wxid.equals(wxid)) != null) throw fail("This WeChat account is already bound");
                u.wxid = wxid;
                return user(u, u.code);
            }
            case "Products/GetAllProducts": {
                JsonObject o = new JsonObject();
                o.addProperty("vercode", vercode);
                o.addProperty("url", origin() + "/yingxue/app.apk");
                return o;
            }
            case "Products/PostAddFeedback": {
                Feedback f = new Feedback();
                f.id = id("feedback");
                f.usercode = s(p, "usercode");
                f.title = need(p, "title", "Please enter a title");
                f.remake = need(p, "remake", "Please enter the content");
                f.time = ago(0);
                feedback.add(f);
                return new JsonObject();
            }
            case "Classify/GetAllProducts":
                return categories;

            case "HomePage/GetAllProducts":
                return videoPage(v -> true, lastid, viewer);
            case "HomePage/GetClassname":
                return videoPage(v -> v.classcode.equals(s(p, "classcode")), lastid, viewer);
            case "HomePage/GetDynamic":
                return videoPage(v -> follow(viewer, v.subuser) != null, lastid, viewer);
            case "HomePage/GetTitle": {
                String t = s(p, "title").toLowerCase();
                return videoPage(v -> v.title.toLowerCase().contains(t), lastid, viewer);
            }
            case "HomePage/GetSubuser":
                return videoPage(v -> v.subuser.equals(s(p, "subuser")), lastid, me == null ? "" : me.code);
            case "HomePage/GetRecommend":
                return videoPage(v -> v.classcode.equals(s(p, "classcode")) && v.Id != n(p, "homeid"), 0, viewer);
            case "HomePage/GetHomeid": {
                Video v = videoOr(n(p, "homeid"));
                v.play++;
                return video(v, viewer);
            }
            case "HomePage/PostHome": {
                Video v = new Video();
                v.subuser = userOr(s(p, "subuser")).code;
                v.title = need(p, "title", "Please enter a title");
                v.address = need(p, "address", "Video address missing");
                v.remake = s(p, "remake");
                v.classcode = need(p, "classcode", "Please choose a category");
                v.size = s(p, "size");
                v.cover = s(p, "cover");
                v.portrait = n(p, "portrait");
                v.scsj = ago(0);
                v.Id = id("video");
                videos.add(v);
                return new JsonObject();
            }
            case "HomePage/PostUpdHome": {
                Video v = own(p);
                if (!s(p, "title").isBlank()) v.title = s(p, "title");
                if (p.containsKey("remake")) v.remake = s(p, "remake");
                if (!s(p, "classcode").isBlank()) v.classcode = s(p, "classcode");
                return video(v, v.subuser);
            }
            case "HomePage/PostDELHome": {
                Video v = own(p);
                videos.remove(v);
                for (List<Mark> l : List.of(likes, dislikes, favourites, history)) l.removeIf(m -> m.homeid == v.Id);
                comments.removeIf(c -> c.homeid == v.Id);
                return new JsonObject();
            }

            case "Follower/PostAddFollower": {
                String a = userOr(s(p, "folluser")).code, b = userOr(s(p, "usercode")).code;
                if (a.equals(b)) throw fail("You cannot follow yourself");
                if (follow(a, b) == null) {
                    Follow f = new Follow();
                    f.id = id("follow");
                    f.folluser = a;
                    f.usercode = b;
                    f.time = ago(0);
                    follows.add(f);
                }
                return new JsonObject();
            }
            case "Follower/PostDELFollower":
                follows.removeIf(f -> f.folluser.equals(s(p, "folluser")) && f.usercode.equals(s(p, "usercode")));
                return new JsonObject();
            case "Follower/GetAllProducts": {
                String mine = s(p, "follusers");
                return page(follows.stream().filter(f -> f.folluser.equals(mine)), f -> f.id, lastid).stream().map(f -> {
                    JsonObject o = user(userOr(f.usercode), mine);
                    o.addProperty("gz", 1);
                    o.addProperty("gzid", f.id);
                    return o;
                }).collect(Collectors.toList());
            }
            case "Follower/GetAllfoll": {
                String mine = s(p, "usercode");
                return page(follows.stream().filter(f -> f.usercode.equals(mine)), f -> f.id, lastid).stream().map(f -> {
                    JsonObject o = user(userOr(f.folluser), mine);
                    o.addProperty("gzid", f.id);
                    return o;
                }).collect(Collectors.toList());
            }

            case "Praise/PostAddPraise":
                return toggle(likes, s(p, "userid"), n(p, "homeid"), true);
            case "Praise/PostDlePraise":
                return toggle(likes, s(p, "userid"), n(p, "homeid"), false);
            case "Praise/PostAddNPraise":
                return toggle(dislikes, s(p, "userid"), n(p, "homeid"), true);
            case "Praise/PostDleNPraise":
                return toggle(dislikes, s(p, "userid"), n(p, "homeid"), false);
            case "Praise/GetAllPraise": {
                String mine = s(p, "usercode");
                return page(likes.stream().filter(m -> !m.usercode.equals(mine) && videoOr(m.homeid).subuser.equals(mine)),
                        m -> m.id, lastid).stream().map(m -> {
                    Video v = videoOr(m.homeid);
                    User u = userOr(m.usercode);
                    JsonObject o = new JsonObject();
                    o.addProperty("dzid", m.id);
                    o.addProperty("dzsj", m.time);
                    o.addProperty("userid", u.code);
                    o.addProperty("name", u.name);
                    o.addProperty("headpir", u.headpir);
                    o.addProperty("homeid", v.Id);
                    o.addProperty("title", v.title);
                    o.addProperty("cover", v.cover);
                    return o;
                }).collect(Collectors.toList());
            }

            case "Enshrine/PostAddEnshrine":
                return toggle(favourites, s(p, "usercode"), n(p, "homeid"), true);
            case "Enshrine/PostDleEnshrine":
                return toggle(favourites, s(p, "usercode"), n(p, "homeid"), false);
            case "Enshrine/GetUsercode":
                return marked(favourites, s(p, "Usercode"), lastid, "scsj");

            case "Hisplay/PostAddHisplay":
                if (s(p, "usercode").isEmpty()) return new JsonObject();
                toggle(history, s(p, "usercode"), n(p, "homeid"), false);
                return toggle(history, s(p, "usercode"), n(p, "homeid"), true);
            case "Hisplay/GetUsercode":
                return marked(history, s(p, "Usercode"), lastid, "wattime");
            case "Hisplay/PostDleHisplay": {
                JsonElement json = JsonParser.parseString(s(p, "json"));
                for (JsonElement e : json.getAsJsonArray()) {
                    JsonObject d = e.getAsJsonObject();
                    history.removeIf(m -> m.usercode.equals(d.get("usercode").getAsString())
                            && m.homeid == d.get("homeid").getAsInt());
                }
                return new JsonObject();
            }
            case "Hisplay/PostAllDleHisplay":
                history.removeIf(m -> m.usercode.equals(s(p, "usercode")));
                return new JsonObject();

            case "Comment/GetComment":
                return page(comments.stream().filter(c -> c.homeid == n(p, "homeid") && c.cid == 0), c -> c.id, lastid)
                        .stream().map(this::comment).collect(Collectors.toList());
            case "Comment/GetCommentid":
                return comment(commentOr(n(p, "commentid")));
            case "Comment/GetChildComment":
                // Replies read oldest first, continuing after lastid: the replies screen appends
                // new replies at the end and starts at COMMENT_ID - 1 to show that reply first.
                return comments.stream().filter(c -> c.cid == n(p, "commentid") && c.id > lastid)
                        .sorted(Comparator.comparingInt(c -> c.id)).limit(10)
                        .map(this::comment).collect(Collectors.toList());
            case "Comment/PostAddComment": {
                Comment c = new Comment();
                c.usercode = userOr(s(p, "usercode")).code;
                c.homeid = videoOr(n(p, "homeid")).Id;
                c.remake = need(p, "remake", "Please enter a comment");
                c.pid = n(p, "pid");
                if (c.pid != 0) {
                    Comment parent = commentOr(c.pid);
                    c.cid = parent.cid == 0 ? parent.id : parent.cid;
                }
                c.replycode = s(p, "replycode");
                c.jdrq = ago(0);
                c.id = id("comment");
                comments.add(c);
                return comment(c);
            }
            case "Comment/PostDelComment": {
                Comment c = commentOr(n(p, "id"));
                if (!c.usercode.equals(s(p, "usercode"))) throw fail("You can only delete your own comments");
                comments.removeIf(x -> x == c || x.cid == c.id);
                return new JsonObject();
            }
            case "Comment/GetAllComment": {
                String mine = s(p, "usercode");
                return page(comments.stream().filter(c -> !c.usercode.equals(mine) && (c.pid == 0
                        ? videoOr(c.homeid).subuser.equals(mine)
                        : find(comments, x -> x.id == c.pid && x.usercode.equals(mine)) != null)), c -> c.id, lastid)
                        .stream().map(c -> {
                            Video v = videoOr(c.homeid);
                            User u = userOr(c.usercode);
                            JsonObject o = new JsonObject();
                            o.addProperty("plid", c.id);
                            o.addProperty("pid", c.pid);
                            o.addProperty("cid", c.cid);
                            o.addProperty("remake", c.remake);
                            o.addProperty("jdrq", c.jdrq);
                            o.addProperty("usercode", u.code);
                            o.addProperty("name", u.name);
                            o.addProperty("headpir", u.headpir);
                            o.addProperty("homeid", v.Id);
                            o.addProperty("title", v.title);
                            o.addProperty("cover", v.cover);
                            return o;
                        }).collect(Collectors.toList());
            }
            default:
                return null;
        }
    }

    private User newUser(String name) {
        User u = new User();
        u.Id = id("user");
        u.code = "u" + u.Id;
        u.name = name;
        u.jdrq = ago(0);
        users.add(u);
        return u;
    }

    private JsonObject signIn(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return user(u, u.code);
    }

    /** The video id of p, if subuser uploaded it. */
    private Video own(Map<String, String> p) {
        Video v = videoOr(n(p, "id"));
        if (!v.subuser.equals(s(p, "subuser"))) throw fail("Only the uploader can change this video");
        return v;
    }

    /** Adds (once) or removes a user's mark on a video. */
    private JsonObject toggle(List<Mark> list, String usercode, int homeid, boolean add) {
        userOr(usercode);
        videoOr(homeid);
        if (!add) list.removeIf(m -> m.usercode.equals(usercode) && m.homeid == homeid);
        else if (mark(list, usercode, homeid) == null) {
            Mark m = new Mark();
            m.id = id("mark");
            m.usercode = usercode;
            m.homeid = homeid;
            m.time = ago(0);
            list.add(m);
        }
        return new JsonObject();
    }

    // ---- seed data ----

    /** A small cover of one solid colour. */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void seed() {
        String[][] people = {{"Alice", "13800000001", "f"}, {"Bob", "13800000002", "m"}, {"Carol", "13800000003", "f"}};
        for (String[] x : people) {
            User u = newUser(x[0]);
            u.phone = x[1];
            u.sex = x[2];
            u.token = "t-" + u.code;
            u.remake = "Hi, I'm " + x[0];
            u.jdrq = ago(60 * 24 * 30);
        }
        String[][] tree = {{"c1", "Life", "c11", "Food", "c12", "Travel"}, {"c2", "Fun", "c21", "Pets", "c22", "Comedy"},
                {"c3", "Tech", "c31", "Phones", "c32", "Games"}};
        for (String[] t : tree) {
            Category c = new Category(t[0], t[1], "0");
            c.list = List.of(new Category(t[2], t[3], t[0]), new Category(t[4], t[5], t[0]));
            categories.add(c);
        }
        String[] titles = {"Hand-pulled noodles at home", "A weekend by the lake", "My cat meets the vacuum",
                "Stand-up night highlights", "Unboxing a new phone", "Speedrun of level one", "Street food tour",
                "Mountain sunrise timelapse", "Dog learns to skateboard", "Office prank gone right",
                "Battery test: one full day", "Retro games evening"};
        String[] kids = {"c11", "c12", "c21", "c22", "c31", "c32"};
        for (int i = 0; i < titles.length; i++) {
            Video v = new Video();
            v.Id = id("video");
            v.title = titles[i];
            v.remake = "About: " + titles[i];
            v.subuser = "u" + (i % 3 + 1);
            v.classcode = kids[i % kids.length];
            v.address = "https://media-bucket.example/yingxue/seed" + (i + 1) + ".mp4";
            v.cover = "https://media-bucket.example/yingxue/seed" + (i + 1) + ".png";
            v.size = (3 + i) + ".000MB";
            uploads.put("yingxue/seed" + (i + 1) + ".png", png(Color.HSBtoRGB(i / (float) titles.length, 0.6f, 0.8f)));
            v.portrait = i % 4 == 0 ? 1 : 0;
            v.play = 10 * (i + 1);
            v.scsj = ago(60 * (titles.length - i));
            videos.add(v);
        }
        call("Follower/PostAddFollower", Map.of("folluser", "u1", "usercode", "u2"), null);
        call("Follower/PostAddFollower", Map.of("folluser", "u2", "usercode", "u1"), null);
        call("Follower/PostAddFollower", Map.of("folluser", "u3", "usercode", "u1"), null);
        int first = videos.get(0).Id, last = videos.get(videos.size() - 1).Id;
        toggle(likes, "u2", first, true);
        toggle(likes, "u3", first, true);
        toggle(likes, "u1", first + 1, true);
        toggle(dislikes, "u3", first + 1, true);
        toggle(favourites, "u1", first + 1, true);
        toggle(favourites, "u1", last - 1, true);
        toggle(history, "u1", first + 1, true);
        toggle(history, "u1", first + 2, true);
        Map<String, String> c1 = Map.of("usercode", "u2", "homeid", "" + first, "remake", "Looks delicious!", "replycode", "u1");
        JsonObject top = (JsonObject) call("Comment/PostAddComment", c1, null);
        String topId = top.get("id").getAsString();
        JsonObject reply = (JsonObject) call("Comment/PostAddComment", Map.of("usercode", "u1", "homeid", "" + first,
                "remake", "Thanks, it took an hour", "pid", topId, "cid", topId, "replycode", "u2"), null);
        call("Comment/PostAddComment", Map.of("usercode", "u3", "homeid", "" + first, "remake", "Recipe please?",
                "pid", reply.get("id").getAsString(), "replycode", "u1"), null);
        call("Comment/PostAddComment", Map.of("usercode", "u3", "homeid", "" + (first + 1), "remake", "Beautiful place",
                "replycode", "u2"), null);
    }
}

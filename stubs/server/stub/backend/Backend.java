// Replacement for the DWZB backend server (no registry serves it): a small in-memory HTTP server for the
// tests and the launcher. Seed data: stubs/server/seed.json. Contract: the client's ServerApi and models.
package stub.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.*;

/**
 * Serves the client's HTTP API from memory on a loopback port. start() builds the state from the
 * seed file through reset() and load(), registers the path handlers once in routes(), and passes
 * each request to handle(). handle() merges query and form fields into a Req, picks a handler by
 * exact path or else by the path's first segment, and runs it under the class lock. It wraps the
 * result as {errorCode, errorMessage, result} JSON unless the handler returns a Raw reply.
 * Handlers share the St state: sessions map identities to users, the gift ledger feeds hot values
 * and ranks, and tasks, sofas and guards change with spending. The public synchronized methods let
 * tests read or change that state between requests.
 */
public class Backend {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, H> routes = new HashMap<>();
    static final Map<String, byte[]> blanks = new HashMap<>();
    static final Random rnd = new Random();
    static HttpServer server;
    static String base, rsaKey;
    static JsonObject seed, conf;
    static St st;

    interface H { Object run(Req r) throws Exception; }

    static class Err extends Exception {
        int code; Object res;
        Err(int code, String msg, Object res) { super(msg); this.code = code; this.res = res; }
    }

    static Err err(int code, String msg) { return new Err(code, msg, null); }
    static Err fail(String msg) { return err(500, msg); }

    record Raw(String type, byte[] data, int status) {}

    // one gift or sun sent: the ledger behind hot values, contributions and ranks
    record Rec(int uid, long room, long anchor, int pr, int gift, int count, long gold, int sun, long t) {}

    // the whole server state, rebuilt from the seed by reset()
    static class St {
        Map<Integer, JsonObject> users = new LinkedHashMap<>(), gifts = new LinkedHashMap<>();
        Map<Integer, String> pw = new HashMap<>();
        Map<String, Integer> ext = new HashMap<>(), guests = new HashMap<>(), sessions = new HashMap<>(), dead = new HashMap<>();
        Map<String, String[]> sms = new HashMap<>();
        Map<String, String> smsLast = new HashMap<>();
        Map<Long, JsonObject> rooms = new LinkedHashMap<>();
        Map<Long, Integer> play = new HashMap<>();
        Map<String, JsonObject> tasks = new HashMap<>(), orders = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        List<JsonObject> acct = new ArrayList<>(), watch = new ArrayList<>(), notes = new ArrayList<>();
        List<Rec> ledger = new ArrayList<>();
        Map<Integer, Set<Long>> follows = new HashMap<>();
        Map<Long, Map<Integer, Long>> here = new HashMap<>();
        Map<Long, long[][]> sofas = new HashMap<>();
        Map<Long, Map<Integer, long[]>> guards = new HashMap<>();
        Map<Integer, Long> sunAt = new HashMap<>();
        Map<String, long[]> combo = new HashMap<>();
        Map<Integer, List<String>> goods = new HashMap<>();
        Set<String> failing = new HashSet<>();
        volatile long imageDelay;
        Random draws = new Random(60); // lottery draws replay alike after reset()
        int nextUser = 30001, nextGuest = 900001, seq = 1;
    }

    public static synchronized String start() {
        if (server != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dwzb.port", 0)), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            reset();
            routes();
            server.createContext("/", Backend::handle);
            ChatRelay.mount(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            Thread t = new Thread(server::start); // a daemon parent makes the dispatcher thread a daemon too
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (System.getProperty("dwzb.server") == null) System.setProperty("dwzb.server", base);
        System.out.println("[backend] listening on " + base);
        return base;
    }

    // ---- test hooks
    public static synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized String smsCode(String phone) { return st.smsLast.get(phone); }

    public static synchronized void expireIdentity(String identity) { st.sessions.remove(identity); }

    public static synchronized void kickIdentity(String identity) {
        if (st.sessions.remove(identity) != null) st.dead.put(identity, 502);
    }

    // the only way an order gets paid (there is no payment gateway); credits the gold once
    public static synchronized boolean markOrderPaid(String orderId) {
        JsonObject od = st.orders.get(orderId);
        if (od == null || I(od, "status") == 1) return false;
        od.addProperty("status", 1);
        JsonObject p = find(arr("products"), "id", S(od, "product_id")), u = st.users.get(I(od, "user_id"));
        add(u, "red_joker_money", L(p, "red_joker_money"));
        log(id(u), "recharge", L(p, "red_joker_money"), S(p, "payName"), 1, S(p, "payDesc"), orderId);
        task(id(u), "recharging");
        return true;
    }

    // the user's latest order {orderId, product_id, method, status}, or null
    public static synchronized JsonObject lastOrder(int userId) {
        JsonObject last = null;
        for (JsonObject od : st.orders.values()) if (I(od, "user_id") == userId) last = od;
        return last == null ? null : last.deepCopy();
    }

    // changes a setting of the seed's conf (refresh_sun_time, sun_top_limit, room_page: rooms a list page, ...) until the next reset
    public static synchronized void conf(String key, Object value) { set(conf, key, value); }

    // a copy of the user's record, or null
    public static synchronized JsonObject user(int id) {
        JsonObject u = st.users.get(id);
        return u == null ? null : u.deepCopy();
    }

    public static synchronized List<JsonObject> suggestions() { return new ArrayList<>(st.notes); }

    // the next request to path answers 500, as a server at fault does
    public static synchronized void failNext(String path) { st.failing.add(path); }

    // images answer ms late (a slow network) until the next reset
    public static synchronized void slowImages(long ms) { st.imageDelay = ms; }

    // a goods prize won in the lottery (random there): the 领奖 item shows
    public static synchronized void winGoods(int userId, String name) { st.goods.computeIfAbsent(userId, k -> new ArrayList<>()).add(name); }

    // every room's show ends: the hot list comes empty
    public static synchronized void offAir() { st.rooms.values().forEach(rm -> rm.addProperty("room_status", 0)); }

    // the backend announces client version `name` (code `code`); strategy 2 forces the update. -Ddwzb.version=NAME:CODE:STRATEGY does it at start
    public static synchronized void announceVersion(String name, int code, int strategy) {
        set(seed.getAsJsonObject("version"), "sys_version_name", name, "sys_version_code", code, "strategy", strategy);
    }

    // the announced version's package link is `path` on this server (a path it lacks answers 404)
    public static synchronized void versionLink(String path) { set(seed.getAsJsonObject("version"), "link_address", base + path); }

    // ---- seed and users
    static void load() throws IOException {
        String txt = new String(Files.readAllBytes(Paths.get(System.getProperty("dwzb.seed", "stubs/server/seed.json"))), UTF_8);
        seed = JsonParser.parseString(txt.replace("$BASE", base != null ? base : System.getProperty("dwzb.server", "http://127.0.0.1:8030"))).getAsJsonObject();
        conf = seed.getAsJsonObject("conf");
        String[] v = System.getProperty("dwzb.version", "").split(":");
        if (v.length == 3) announceVersion(v[0], Integer.parseInt(v[1]), Integer.parseInt(v[2]));
        st = new St();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            st.pw.put(id(u), u.remove("password").getAsString());
            addUser(u);
        }
        for (JsonElement e : arr("rooms")) {
            st.rooms.put(rid(e.getAsJsonObject()), e.getAsJsonObject());
            st.play.put(rid(e.getAsJsonObject()), st.seq++);
        }
        for (JsonElement e : arr("gifts")) {
            JsonObject g = put(o("status", 0, "gif_img_url", "", "black_joker_money", 0, "bean_money", 0, "level_name", "", "gift_type", 0), e.getAsJsonObject());
            for (String k : new String[]{"add_anchor_experience", "add_user_experience", "add_contribution"}) if (!g.has(k)) g.add(k, g.get("red_joker_money"));
            if (L(g, "level_id") == 5) g.addProperty("gif_img_url", S(g, "img_url").replace(".png", ".gif"));
            st.gifts.put(id(g), g);
        }
    }

    // UserModel's string fields (never null for the client) and non-zero defaults; ranks() adds the rank fields
    static final String USER = "{email:'',level_id:'1',status:1,mobile:'',certificate_url_1:'',certificate_url_2:'',check_status:'0',"
            + "from_type:'phone',phone_confirm:'0',email_confirm:'0',type:'0',realname_confirm:'0',area:'',qq_id:'',user_sign:'',privateKey:'',"
            + "small_head_url:'head/default.png',big_head_url:'head/default.png',if_receive_push:1,restTimeString:'',sun_num:0,red_joker_money:0}";

    static JsonObject addUser(JsonObject over) {
        JsonObject u = put(JsonParser.parseString(USER).getAsJsonObject(), over);
        if (!u.has("registertime")) u.addProperty("registertime", time(now()));
        ranks(u);
        st.users.put(id(u), u);
        return u;
    }

    static JsonObject newUser(String nick, String from) {
        int id = st.nextUser++;
        return addUser(o("id", "" + id, "login_name", "u" + id, "nickname", nick, "from_type", from));
    }

    static JsonObject guest(String ci) {
        Integer id = st.guests.get(ci);
        if (id == null) {
            st.guests.put(ci, id = st.nextGuest++);
            addUser(o("id", "" + id, "login_name", "guest" + id, "nickname", "游客" + id, "from_type", "guest", "sun_num", conf.get("guset_sun")));
        }
        return st.users.get(id);
    }

    static void ranks(JsonObject u) {
        JsonArray lv = arr("levels");
        for (String k : new String[]{"user", "anchor"}) {
            int r = 0;
            for (JsonElement x : lv) if (L(u, k + "_experience") >= x.getAsLong()) r++;
            set(u, k + "_rank", r, "current_rank_" + k + "_need_total_experience", lv.get(Math.min(r, lv.size() - 1)));
        }
    }

    // a new session supersedes the user's older ones (they answer 502)
    static JsonObject login(JsonObject u) {
        st.sessions.forEach((t, uid) -> { if (uid == id(u)) st.dead.put(t, 502); });
        st.sessions.values().removeIf(uid -> uid == id(u));
        String t = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(t, id(u));
        task(id(u), "daily_login");
        return o("identity", t, "user", u);
    }

    static JsonObject byPhone(String ph) {
        for (JsonObject u : st.users.values()) if (!ph.isEmpty() && (ph.equals(S(u, "mobile")) || ph.equals(S(u, "login_name")))) return u;
        return null;
    }

    static void checkCode(String ph, String type, String c) throws Err {
        String[] v = st.sms.remove(ph + ":" + type);
        if (v == null || !v[0].equals(c) || now() - Long.parseLong(v[1]) > 600000) throw fail("验证码错误或已过期");
    }

    static void log(int uid, String behavior, long gold, String name, int num, String reason, String orderId) {
        st.acct.add(0, o("id", st.seq++, "pay_order_id", orderId, "user_id", uid, "create_time", time(now()), "behavior", behavior,
                "red_joker_money", gold, "black_joker_money", 0, "bean_money", 0, "corresponding_name", name, "corresponding_num", num, "reason", reason));
    }

    // takes gold (505 when short) and books the consumption
    static void charge(JsonObject u, long cost, String behavior, String name, int num, String reason) throws Err {
        if (L(u, "red_joker_money") < cost) throw err(505, "您的金币不足，请充值！");
        add(u, "red_joker_money", -cost);
        log(id(u), behavior, cost, name, num, reason, "");
    }

    // ---- tasks: status 1 open, 2 done (claimable), 3 claimed; daily tasks are kept per day
    static JsonObject taskState(int uid, String b) {
        JsonObject d = find(arr("tasks"), "task_behavior", b);
        if (d == null) return null;
        String k = uid + ":" + b + (L(d, "daily") == 1 ? ":" + day(now()) : "");
        if (!st.tasks.containsKey(k)) st.tasks.put(k, o("id", st.seq++, "user_id", uid, "task_behavior", b, "num", 0, "tinsert_date", day(now()), "status", 1));
        return st.tasks.get(k);
    }

    static void task(int uid, String b) {
        JsonObject t = taskState(uid, b);
        if (t == null) return;
        add(t, "num", 1);
        if (I(t, "status") < 2) t.addProperty("status", 2);
    }

    static JsonObject tasks(JsonObject u) {
        JsonArray l = new JsonArray();
        int claim = 0;
        for (JsonElement e : arr("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy(), s = isGuest(u) ? null : taskState(id(u), S(t, "task_behavior"));
            t.remove("daily");
            t.add("user_task", s != null && I(s, "status") > 1 ? s : null); // no user_task until done: the client routes to the task
            if (s != null && I(s, "status") == 2) claim++;
            l.add(t);
        }
        int g = st.goods.containsKey(id(u)) ? 1 : 0;
        return o("task_list", l, "task_award_count", "" + claim, "show_user_gift", g, "show_user_address", g, "user_address_url", base + "/page/address.shtml");
    }

    // ---- request handling
    static class Req {
        HttpExchange x;
        String path;
        Map<String, String> p = new HashMap<>();
        byte[] body;

        String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int num(String k) { return (int) lng(k); }
        long lng(String k) { return str(k).matches("-?\\d{1,18}") ? Long.parseLong(str(k)) : 0; }

        // the logged-in user, or the guest of this client_identity (guests never get 501/502)
        JsonObject me() throws Err {
            String t = str("identity");
            if (t.isEmpty()) return guest(str("client_identity"));
            if (st.sessions.containsKey(t)) return st.users.get(st.sessions.get(t));
            throw st.dead.containsKey(t) ? err(st.dead.get(t), "您的账号已在其他设备登录") : err(501, "登录已过期,请重新登录");
        }

        JsonObject login() throws Err {
            JsonObject u = me();
            if (isGuest(u)) throw err(503, "请先登录");
            return u;
        }

        JsonObject room() throws Err {
            JsonObject rm = st.rooms.get(lng("room_id"));
            if (rm == null) throw fail("房间不存在");
            return rm;
        }
    }

    static void on(String path, H h) { routes.put(path, h); }

    static void handle(HttpExchange x) throws IOException {
        Req r = new Req();
        Object out;
        int code = 200;
        String msg = "";
        try {
            r.x = x;
            r.path = x.getRequestURI().getPath();
            r.body = x.getRequestBody().readAllBytes();
            form(r.p, x.getRequestURI().getRawQuery());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.startsWith("multipart")) form(r.p, new String(r.body, UTF_8));
            int k = r.path.indexOf('/', 1);
            H h = routes.getOrDefault(r.path, k > 0 ? routes.get(r.path.substring(0, k + 1)) : null);
            if (r.path.startsWith("/img/")) Thread.sleep(st.imageDelay);
            synchronized (Backend.class) {
                if (st.failing.remove(r.path)) throw fail("服务器错误");
                out = h == null ? new Raw("text/plain", "not found".getBytes(), 404) : h.run(r);
            }
        } catch (Err e) {
            code = e.code;
            msg = e.getMessage();
            out = e.res;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            msg = "服务器错误";
            out = null;
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json;charset=utf-8",
                G.toJson(o("errorCode", code, "errorMessage", msg, "result", out == null && code == 200 ? new JsonObject() : out)).getBytes(UTF_8), 200);
        System.out.println("[backend] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + (out instanceof Raw ? raw.status() : code));
        x.getResponseHeaders().set("Content-Type", raw.type());
        x.sendResponseHeaders(raw.status(), raw.data().length == 0 ? -1 : raw.data().length);
        x.getResponseBody().write(raw.data());
        x.close();
    }

    static void form(Map<String, String> m, String q) {
        if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static Raw html(String title, String body) {
        return new Raw("text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>").getBytes(UTF_8), 200);
    }

    static Raw text(String s, int status) { return new Raw("text/plain;charset=utf-8", s.getBytes(UTF_8), status); }

    // ---- json helpers
    static JsonObject set(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject o(Object... kv) { return set(new JsonObject(), kv); }

    static JsonObject put(JsonObject to, JsonObject from) {
        from.entrySet().forEach(e -> to.add(e.getKey(), e.getValue()));
        return to;
    }

    static JsonArray arr(String k) { return seed.getAsJsonArray(k); }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (S(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
        return null;
    }

    static long L(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsLong(); }
    static int I(JsonObject j, String k) { return (int) L(j, k); }
    static String S(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static void add(JsonObject j, String k, long d) { j.addProperty(k, L(j, k) + d); }
    static int id(JsonObject u) { return u.get("id").getAsInt(); }
    static long rid(JsonObject rm) { return L(rm, "id"); }
    static boolean isGuest(JsonObject u) { return id(u) >= 900000; }
    static long now() { return System.currentTimeMillis(); }
    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    static String day(long t) { return time(t).substring(0, 10); }

    static <T> List<T> page(List<T> l, int p, int n) {
        if (n <= 0) n = 20;
        int a = Math.min((Math.max(p, 1) - 1) * n, l.size());
        return new ArrayList<>(l.subList(a, Math.min(a + n, l.size())));
    }

    static void routes() {
        if (!routes.isEmpty()) return;
        account();
        pay();
        live();
        lottery();
        discovery();
        user();
    }

    // ---- bootstrap and account
    static void account() {
        on("/home/loginServer.shtml", r -> {
            JsonObject u = r.me();
            if (!isGuest(u)) task(id(u), "daily_login");
            JsonObject res = o("server", o("img_server", base + "/img/", "upload_header_url", base + "/upload/head.shtml", "socket_server", "",
                    "socket_port", "", "ratios", conf.get("ratios"), "agreement_url", base + "/home/getProtocolHtml.shtml?type=3"),
                    "user", u, "channelList", arr("channels"));
            for (String k : "share_title share_content share_url guset_sun guset_chat".split(" ")) res.add(k, conf.get(k));
            return res;
        });
        on("/home/login.shtml", r -> {
            JsonObject u = byPhone(r.str("login_name"));
            if (u == null || !r.str("password").equals(st.pw.get(id(u)))) throw fail("用户名或密码错误");
            return login(u);
        });
        on("/user/sendMobileMsg.shtml", r -> {
            String type = r.str("type"), ph = r.str("phone").isEmpty() ? r.str("mobile") : r.str("phone");
            if (!ph.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            JsonObject owner = byPhone(ph);
            if (type.equals("register") && owner != null) throw fail("该手机号已注册");
            if (type.equals("forget") && owner == null) throw fail("该手机号未注册");
            if (type.equals("bind") && owner != null && owner != r.login()) throw fail("该手机号已被其他账号绑定");
            if (type.equals("bind")) r.login();
            else if (!type.equals("register") && !type.equals("forget")) throw fail("参数错误");
            String[] old = st.sms.get(ph + ":" + type);
            if (old != null && now() - Long.parseLong(old[1]) < 60000) throw fail("验证码已发送,请60秒后再试");
            String c = String.format("%06d", rnd.nextInt(1000000));
            st.sms.put(ph + ":" + type, new String[]{c, "" + now()});
            st.smsLast.put(ph, c);
            System.out.println("[backend] SMS " + type + " code for " + ph + ": " + c);
            return null;
        });
        on("/home/regUser.shtml", r -> {
            String ph = r.str("login_name"), pw = r.str("password");
            if (!ph.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (pw.length() < 6) throw fail("密码长度不能少于6位");
            if (byPhone(ph) != null) throw fail("该手机号已注册");
            checkCode(ph, "register", r.str("code"));
            JsonObject u = set(newUser(r.str("nickname").isEmpty() ? "用户" + ph.substring(7) : r.str("nickname"), "phone"), "login_name", ph, "mobile", ph, "phone_confirm", "1");
            st.pw.put(id(u), pw);
            task(id(u), "bind_mobile");
            return login(u);
        });
        on("/user/forgetPwd.shtml", r -> {
            JsonObject u = byPhone(r.str("mobile"));
            if (u == null) throw fail("该手机号未注册");
            if (r.str("password").length() < 6) throw fail("密码长度不能少于6位");
            checkCode(r.str("mobile"), "forget", r.str("code"));
            st.pw.put(id(u), r.str("password"));
            return o("identity", login(u).get("identity"));
        });
        // third-party logins: the user is found (or made) by the platform's account id
        for (String f : new String[]{"qq", "weibo", "wx", "kz"}) on("/home/login_from_" + f + ".shtml", r -> {
            String xid = "", nick = "";
            for (String k : (f.equals("qq") ? "openid uid" : f.equals("weibo") ? "uid id" : f.equals("wx") ? "unionid openid" : "user_id uid token").split(" "))
                if (xid.isEmpty()) xid = r.str(k);
            for (String k : "screen_name nickname nick_name".split(" ")) if (nick.isEmpty()) nick = r.str(k);
            if (xid.isEmpty()) throw fail("登录失败,缺少账号信息");
            JsonObject u = st.users.get(st.ext.getOrDefault(f + ":" + xid, 0));
            if (u == null) {
                u = set(newUser(nick.isEmpty() ? f + "用户" : nick, f), "sex", r.str(f.equals("wx") ? "sex" : "gender").equals("1") ? 1 : 0,
                        "qq_id", f.equals("qq") ? xid : "");
                st.ext.put(f + ":" + xid, id(u));
            }
            return login(u);
        });
        on("/user/logout.shtml", r -> {
            st.sessions.remove(r.str("identity"));
            return null;
        });
        on("/home/getProtocolHtml.shtml", r -> {
            JsonObject pages = seed.getAsJsonObject("pages");
            JsonArray p = pages.getAsJsonArray(pages.has(r.str("type")) ? r.str("type") : "1");
            return html(p.get(0).getAsString(), p.get(1).getAsString());
        });
        // images: uploaded files, else a plain image of the asked kind, coloured after its path
        on("/img/", r -> {
            String p = r.path.substring(5), ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
            String fmt = ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") ? ext : "png";
            if (!st.files.containsKey(p) && !blanks.containsKey(p)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor((p.hashCode() & 0xffff) / 65536f, 0.6f, 0.7f));
                g.fillRect(0, 0, 24, 24);
                ImageIO.write(image, fmt, out);
                blanks.put(p, out.toByteArray());
            }
            return new Raw("image/" + (fmt.startsWith("j") ? "jpeg" : fmt), st.files.getOrDefault(p, blanks.get(p)), 200);
        });
    }

    // ---- pay: there is no gateway, an order stays pending until markOrderPaid
    static void pay() {
        on("/pay/productList.shtml", r -> o("payProductList", arr("products")));
        on("/pay/payOrder.shtml", r -> {
            JsonObject u = r.login(), p = find(arr("products"), "id", r.str("product_id"));
            if (p == null) throw fail("商品不存在");
            if (!r.str("amount").matches("\\d+(\\.\\d+)?") || Math.abs(Double.parseDouble(r.str("amount")) - p.get("price").getAsDouble()) > 0.001)
                throw fail("订单金额错误");
            if (!r.str("method").matches("alipay|weixin")) throw fail("不支持的支付方式");
            String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + st.seq++);
            st.orders.put(id, o("orderId", id, "user_id", id(u), "product_id", id(p), "amount", r.str("amount"), "method", r.str("method"),
                    "status", 0, "create_time", time(now())));
            if (rsaKey == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                rsaKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
            }
            return o("orderId", id, "PARTNER", conf.get("pay_partner"), "SELLER", conf.get("pay_seller"), "RSA_PRIVATE", rsaKey,
                    "token_id", "T" + id, "out_trade_no", id);
        });
        on("/pay/orderStatus.shtml", r -> {
            JsonObject u = r.login(), od = st.orders.get(r.str("orderid"));
            if (od == null || I(od, "user_id") != id(u)) throw fail("订单不存在");
            JsonObject res = o("orderId", od.get("orderId"), "status", od.get("status"), "user", u);
            if (I(od, "status") != 1) throw new Err(500, "订单尚未支付", res);
            return res;
        });
    }

    // ---- live room
    static final String[] PUB = "id login_name nickname sex small_head_url big_head_url user_rank anchor_rank is_anchor contribution".split(" ");

    static JsonObject roomOfAnchor(long anchor) {
        for (JsonObject rm : st.rooms.values()) if (L(rm, "anchor_id") == anchor) return rm;
        return null;
    }

    static JsonObject anchor(JsonObject rm) { return st.users.get(I(rm, "anchor_id")); }

    static boolean live(JsonObject rm) { return I(rm, "room_status") == 2; }

    // viewers seen within 3 heartbeats
    static Set<Integer> online(long room) {
        Map<Integer, Long> m = st.here.computeIfAbsent(room, k -> new LinkedHashMap<>());
        m.values().removeIf(t -> now() - t > 3000L * I(conf, "refresh_time"));
        return m.keySet();
    }

    static int followers(long anchor) {
        int n = 0;
        for (Set<Long> f : st.follows.values()) if (f.contains(anchor)) n++;
        return n;
    }

    static boolean follows(int uid, long anchor) { return st.follows.getOrDefault(uid, Collections.emptySet()).contains(anchor); }

    // the room as AnchorRoomModel: seed data plus anchor, counters and stream urls
    static JsonObject room(JsonObject rm) {
        JsonObject r = rm.deepCopy(), a = anchor(rm), pu = new JsonObject();
        long id = rid(rm);
        r.remove("managers");
        r.remove("black");
        for (String k : "introduce notice mark last_play_time".split(" ")) if (!r.has(k)) r.addProperty(k, "");
        for (String k : "nickname small_head_url big_head_url".split(" ")) r.add(k, a.get(k));
        for (String q : new String[]{"low", "high", "raw"})
            set(pu, "flv_play_url_" + q, base + "/stream/" + id + "_" + q + ".flv", "hls_play_url_" + q, base + "/stream/" + id + "_" + q + ".m3u8",
                    "rtmp_play_url_" + q, "rtmp://" + base.substring(7) + "/live/" + id + "_" + q);
        return set(r, "status", live(rm) ? 2 : 1, "anchor_rank", "" + I(a, "anchor_rank"), "follow_num", "" + followers(L(rm, "anchor_id")),
                "variable_online_num", "" + online(id).size(), "play_url", pu, "rtmp_url", pu.get("rtmp_play_url_raw"), "hls_url", pu.get("hls_play_url_raw"),
                "stream_channel_id", "" + id, "two_dimension_code_path", "qr/" + id + ".png");
    }

    static int gtype(long room, int uid) {
        long[] g = st.guards.getOrDefault(room, Collections.emptyMap()).get(uid);
        return g != null && g[1] > now() ? (int) g[0] : 0;
    }

    static int utype(JsonObject rm, int uid) { return rm.has("managers") && rm.getAsJsonArray("managers").contains(new JsonPrimitive(uid)) ? 3 : 0; }

    static int black(JsonObject rm, int uid) { return rm.has("black") ? I(rm.getAsJsonObject("black"), "" + uid) : 0; }

    // a user as seen in a room (guard and manager marks); full = the user's own complete record
    static JsonObject pub(JsonObject u, JsonObject rm, boolean full) {
        JsonObject p = full ? u.deepCopy() : new JsonObject();
        if (!full) for (String k : PUB) p.add(k, u.get(k));
        int g = gtype(rid(rm), id(u));
        return set(p, "guard_type", g, "type", "" + g, "user_type", utype(rm, id(u)));
    }

    static List<JsonObject> guardList(JsonObject rm) {
        List<JsonObject> l = new ArrayList<>();
        for (Integer uid : st.guards.getOrDefault(rid(rm), Collections.emptyMap()).keySet())
            if (gtype(rid(rm), uid) > 0) l.add(pub(st.users.get(uid), rm, false));
        l.sort(Comparator.comparingLong(j -> -L(j, "guard_type")));
        return l;
    }

    // four seats per room: {user id, current price}
    static long[][] sofa(long room) {
        return st.sofas.computeIfAbsent(room, k -> new long[][]{{0, L(conf, "sofa_price")}, {0, L(conf, "sofa_price")}, {0, L(conf, "sofa_price")}, {0, L(conf, "sofa_price")}});
    }

    static JsonObject sofaJson(JsonObject rm) {
        long[][] s = sofa(rid(rm));
        JsonObject j = o("room_id", rid(rm));
        for (int i = 0; i < 4; i++)
            set(j, "sofa_" + (i + 1) + "_user", s[i][0] == 0 ? null : pub(st.users.get((int) s[i][0]), rm, false), "sofa_" + (i + 1) + "_money", s[i][1]);
        return j;
    }

    static void rec(int uid, JsonObject rm, int gift, int count, long gold, int sun) {
        st.ledger.add(new Rec(uid, rid(rm), L(rm, "anchor_id"), st.play.get(rid(rm)), gift, count, gold, sun, now()));
    }

    // ledger totals {gold, sun} per user (or per anchor), ordered by gold (or sun), zero totals left out
    static List<Map.Entry<Long, long[]>> agg(Predicate<Rec> f, boolean byAnchor, boolean bySun) {
        Map<Long, long[]> m = new HashMap<>();
        for (Rec x : st.ledger)
            if (f.test(x)) {
                long[] v = m.computeIfAbsent(byAnchor ? x.anchor() : x.uid(), k -> new long[2]);
                v[0] += x.gold();
                v[1] += x.sun();
            }
        int i = bySun ? 1 : 0;
        List<Map.Entry<Long, long[]>> l = new ArrayList<>(m.entrySet());
        l.removeIf(e -> e.getValue()[i] == 0);
        l.sort((a, b) -> Long.compare(b.getValue()[i], a.getValue()[i]));
        return l;
    }

    // this show's hot value (gold / 10) or suns
    static long show(JsonObject rm, boolean suns) {
        long n = 0;
        for (Rec x : st.ledger) if (x.room() == rid(rm) && x.pr() == st.play.get(rid(rm))) n += suns ? x.sun() : x.gold() / 10;
        return n;
    }

    static List<JsonObject> contrib(JsonObject rm, Predicate<Rec> f) {
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : agg(x -> x.room() == rid(rm) && f.test(x), false, false))
            l.add(set(pub(st.users.get(e.getKey().intValue()), rm, false), "contribution", e.getValue()[0]));
        return l;
    }

    // what enterAnchorRoom and refreshAnchorRoomData share; also marks the viewer present
    static JsonObject roomState(JsonObject rm, JsonObject u) {
        long id = rid(rm);
        int uid = id(u), g = gtype(id, uid);
        online(id);
        st.here.get(id).put(uid, now());
        return o("curr_online_num", online(id).size(), "hot_num", show(rm, false), "sun_num", show(rm, true), "blackUserType", black(rm, uid),
                "follow_num", followers(L(rm, "anchor_id")), "guardList", guardList(rm), "guard_type", g, "sofa", sofaJson(rm),
                "userType", utype(rm, uid), "effect_id_for_come", g);
    }

    // the chat service asks the backend about each room message (TIM's before-send callback): it approves it (status 1), a muted member's chat excepted
    static synchronized void approve(JsonObject req) {
        try {
            JsonObject rm = st.rooms.get(Long.parseLong(S(req, "group")));
            for (JsonElement e : req.getAsJsonArray("elems")) {
                JsonObject el = e.getAsJsonObject(), m = JsonParser.parseString(S(el, "data")).getAsJsonObject();
                if (rm == null || I(m, "messageType") != 1 || black(rm, I(m, "userID")) == 0) m.addProperty("status", 1);
                el.addProperty("data", G.toJson(m));
            }
        } catch (RuntimeException e) { // not a room message: relayed as it is
        }
    }

    // a group-system message from the backend (MessageModel json) to the room's group, or with all to every room (the full-server notices)
    static void push(JsonObject rm, boolean all, int type, JsonObject u, JsonObject obj) {
        ChatRelay.broadcast(all ? null : "" + rid(rm), G.toJson(o("messageType", type, "roomID", rid(rm), "anchorID", L(rm, "anchor_id"), "userID", S(u, "id"),
                "nickname", S(u, "nickname"), "userRank", I(u, "user_rank"), "status", 1, "small_head_url", S(u, "small_head_url"), "obj", obj)));
    }

    static JsonObject notice(JsonObject rm) {
        return o("anchor_nickname", S(anchor(rm), "nickname"), "anchor_small_head_url", S(anchor(rm), "small_head_url"), "room_id", "" + rid(rm), "room_title", S(rm, "title"));
    }

    static void live() {
        on("/live/giftList.shtml", r -> o("giftlist", st.gifts.values(), "ani", seed.get("ani")));
        on("/live/guardlist.shtml", r -> o("guardlist", arr("guards")));
        on("/live/enterAnchorRoom.shtml", r -> {
            JsonObject rm = r.room(), u = r.me(), a = anchor(rm), res = roomState(rm, u);
            st.sunAt.putIfAbsent(id(u), now());
            for (String k : "refresh_time sun_top_limit refresh_sun_time refresh_chat_time tip".split(" ")) res.add(k, conf.get(k));
            return set(res, "play_record_id", st.play.get(rid(rm)), "room", room(rm), "user", pub(u, rm, true), "giftList", st.gifts.values(),
                    "giftLevelList", new JsonArray(), "hasFollowing", follows(id(u), id(a)) ? 1 : 0, "anchor_rank", a.get("anchor_rank"),
                    "anchor_current_exp", a.get("anchor_experience"), "anchor_next_exp", a.get("current_rank_anchor_need_total_experience"),
                    "prizesList", prizeTypes(), "show_fruit", find(arr("prizeTypes"), "status", "1") != null ? "1" : "0");
        });
        on("/live/refreshAnchorRoomData.shtml", r -> set(roomState(r.room(), r.me()), "user_sun", r.me().get("sun_num")));
        on("/live/leaveAnchorRoom.shtml", r -> {
            JsonObject rm = r.room(), u = r.me();
            online(rid(rm)).remove(id(u));
            st.watch.add(o("user_id", id(u), "room_id", rid(rm), "duration", r.lng("duration"), "time", time(now())));
            return null;
        });
        on("/live/onlinelist.shtml", r -> {
            JsonObject rm = r.room();
            List<JsonObject> l = new ArrayList<>();
            for (int v : online(rid(rm))) l.add(pub(st.users.get(v), rm, false));
            l.sort(Comparator.comparingLong(j -> -(L(j, "user_type") * 100000 + L(j, "guard_type") * 1000 + L(j, "user_rank"))));
            return o("rankList", page(l, r.num("pageIndex"), r.num("pageSize")));
        });
        on("/live/allRanklist.shtml", r -> {
            JsonObject rm = r.room();
            int pr = r.num("play_record_id") > 0 ? r.num("play_record_id") : st.play.get(rid(rm));
            long week = now() - 7 * 86400000L;
            return o("local", contrib(rm, x -> x.pr() == pr), "seven", contrib(rm, x -> x.t() >= week), "all", contrib(rm, x -> true));
        });
        on("/live/sendGift_3x.shtml", r -> {
            JsonObject rm = r.room(), u = r.me(), a = anchor(rm), g = st.gifts.get(r.num("gift_id"));
            int uid = id(u), gid = r.num("gift_id"), cnt = Math.max(1, r.num("gift_count"));
            if (gid == 0) { // a sun; guests spend their guset_sun quota
                if (L(u, "sun_num") < 1) throw fail(isGuest(u) ? "游客阳光已用完,登录后可获得更多阳光" : "您的阳光不足");
                add(u, "sun_num", -1);
                rec(uid, rm, 0, cnt = 1, 0, 1);
            } else {
                if (isGuest(u)) throw err(503, "请先登录");
                if (g == null) throw fail("礼物不存在");
                if (L(g, "level_id") == 5) cnt = 1;
                charge(u, L(g, "red_joker_money") * cnt, "send_gift", S(g, "name"), cnt, "赠送给" + S(a, "nickname"));
                add(u, "user_experience", L(g, "add_user_experience") * cnt);
                add(u, "contribution", L(g, "add_contribution") * cnt);
                add(a, "anchor_experience", L(g, "add_anchor_experience") * cnt);
                ranks(u);
                ranks(a);
                rec(uid, rm, gid, cnt, L(g, "red_joker_money") * cnt, 0);
                task(uid, "send_gift");
                if (L(g, "level_id") == 5) push(rm, true, 100, u, set(notice(rm), "gift_id", gid, "gift_name", S(g, "name"), "img_url", S(g, "img_url"), "gift_amount", cnt));
            }
            String k = uid + ":" + rid(rm) + ":" + gid; // combo: the same gift again within 10 s adds up
            if (!st.combo.containsKey(k) || now() - st.combo.get(k)[1] > 10000) st.combo.put(k, new long[2]);
            long[] c = st.combo.get(k);
            c[0] += cnt;
            c[1] = now();
            return o("token", "G" + st.seq++, "giftAccCount", c[0], "user", u);
        });
        on("/live/userGetSun.shtml", r -> {
            JsonObject u = r.me();
            Long last = st.sunAt.get(id(u));
            if (isGuest(u) || L(u, "sun_num") >= L(conf, "sun_top_limit") || last != null && now() - last < (L(conf, "refresh_sun_time") - 1) * 1000)
                throw new Err(508, "阳光还在生长中", o("user", u));
            st.sunAt.put(id(u), now());
            add(u, "sun_num", 1);
            return o("user", u);
        });
        on("/live/sofa.shtml", r -> o("sofa", sofaJson(r.room()), "user", r.me()));
        on("/live/seatSofa.shtml", r -> {
            JsonObject rm = r.room(), u = r.login();
            int i = r.num("index") - 1;
            if (i < 0 || i > 3) throw fail("沙发不存在");
            long[] s = sofa(rid(rm))[i];
            if (s[0] == id(u)) throw fail("您已经坐在这个沙发上了");
            charge(u, s[1], "seat_sofa", "沙发" + (i + 1), 1, "直播间" + rid(rm));
            s[0] = id(u);
            s[1] += L(conf, "sofa_step");
            push(rm, false, 5, u, sofaJson(rm));
            return o("user", u, "sofa", sofaJson(rm));
        });
        on("/live/guard.shtml", r -> o("guardList", guardList(r.room()), "user", pub(r.me(), r.room(), true)));
        on("/live/buyGuard.shtml", r -> {
            JsonObject rm = r.room(), u = r.login(), gp = find(arr("guards"), "id", r.str("guard_id"));
            if (gp == null) throw fail("守护类型不存在");
            Map<Integer, long[]> m = st.guards.computeIfAbsent(rid(rm), k -> new LinkedHashMap<>());
            long[] g = gtype(rid(rm), id(u)) > 0 ? m.get(id(u)) : new long[]{0, now()};
            if (g[0] == 0 && guardList(rm).size() >= 32) throw fail("本直播间守护席位已满");
            charge(u, L(gp, "price"), "buy_guard", S(gp, "name"), 1, "直播间" + rid(rm));
            m.put(id(u), g);
            g[0] = Math.max(g[0], L(gp, "pay_type"));
            g[1] += L(gp, "days") * 86400000L;
            push(rm, false, 6, u, new JsonObject());
            push(rm, true, 200, u, set(notice(rm), "guard_type", g[0], "effect_time", "" + L(gp, "days") / 30));
            return o("guardList", guardList(rm), "user", pub(u, rm, true));
        });
        on("/user/addFollowing.shtml", r -> {
            JsonObject u = r.login();
            if (roomOfAnchor(r.lng("to_user_id")) == null) throw fail("主播不存在");
            st.follows.computeIfAbsent(id(u), k -> new LinkedHashSet<>()).add(r.lng("to_user_id"));
            return o("follow_num", followers(r.lng("to_user_id")));
        });
        on("/user/delFollowing.shtml", r -> {
            st.follows.getOrDefault(id(r.login()), new HashSet<>()).remove(r.lng("to_user_id"));
            return o("follow_num", followers(r.lng("to_user_id")));
        });
        on("/user/reportUser.shtml", r -> {
            JsonObject u = r.login();
            if (!st.users.containsKey(r.num("to_user_id"))) throw fail("用户不存在");
            if (r.str("reason").isEmpty()) throw fail("请填写举报原因");
            st.notes.add(o("user_id", id(u), "to_user_id", r.num("to_user_id"), "reason", r.str("reason"), "time", time(now())));
            return null;
        });
        on("/share/", r -> {
            JsonObject rm = st.rooms.get(r.lng("room_id"));
            return rm == null ? html("大王直播", "房间不存在") : html(S(rm, "title"), S(anchor(rm), "nickname") + (live(rm) ? " 正在直播" : " 暂未开播"));
        });
    }

    // ---- lottery: a draw costs draw_price gold; each round gives round_sun suns and one prize picked by odds
    static JsonArray prizeTypes() {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr("prizeTypes")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.remove("prizes");
            t.remove("round_sun");
            a.add(t);
        }
        return a;
    }

    static JsonObject prize(JsonObject p, JsonObject t) {
        JsonObject x = p.deepCopy();
        x.remove("odds");
        return set(x, "draw_type", t.get("id"), "type", p.get("reward_animate_type"), "reward_type", p.get("gift_enum"), "prize_id", p.get("id"),
                "prize_count", p.get("count"));
    }

    static void lottery() {
        on("/live/getPrizeTypeList.shtml", r -> {
            r.room();
            return o("prizesList", prizeTypes(), "show_fruit", find(arr("prizeTypes"), "status", "1") != null ? "1" : "0");
        });
        on("/live/getPrizeList.shtml", r -> {
            r.room();
            JsonObject t = find(arr("prizeTypes"), "id", r.str("draw_type"));
            if (t == null) throw fail("抽奖类型不存在");
            JsonArray l = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("prizes")) l.add(prize(e.getAsJsonObject(), t));
            return o("prizesList", l, "draw_price", I(t, "draw_price"), "multi_draw_price", I(t, "multi_draw_price"));
        });
        on("/live/drawLottery.shtml", r -> {
            JsonObject rm = r.room(), u = r.login(), a = anchor(rm), t = find(arr("prizeTypes"), "id", r.str("draw_type"));
            if (t == null || !S(t, "status").equals("1")) throw err(520, "该游戏暂未开放");
            int n = r.str("draw_cnt").isEmpty() ? 1 : r.num("draw_cnt");
            if (n < 1 || n > 100) throw fail("抽奖次数错误");
            charge(u, L(t, "draw_price") * n, "draw_lottery", S(t, "draw_name"), n, "直播间" + rid(rm));
            JsonArray ps = t.getAsJsonArray("prizes"), out = new JsonArray();
            long total = 0;
            for (JsonElement e : ps) total += L(e.getAsJsonObject(), "odds");
            for (int i = 0; i < n; i++) {
                long x = (long) (st.draws.nextDouble() * total);
                JsonObject p = null;
                for (JsonElement e : ps) if ((x -= L(p = e.getAsJsonObject(), "odds")) < 0) break;
                int cnt = I(p, "count");
                add(u, "sun_num", L(t, "round_sun"));
                if (S(p, "gift_enum").equals("common")) { // a gift for the anchor
                    add(a, "anchor_experience", L(st.gifts.get(id(p)), "add_anchor_experience") * cnt);
                    ranks(a);
                } else if (S(p, "gift_enum").equals("sun")) rec(id(u), rm, 0, cnt, 0, cnt);
                else st.goods.computeIfAbsent(id(u), k -> new ArrayList<>()).add(S(p, "name"));
                JsonArray pair = new JsonArray();
                pair.add(o("token", "L" + st.seq++, "id", "0", "giftID", "0", "gift_enum", "sun", "name", "阳光", "count", t.get("round_sun"), "draw_type", t.get("id")));
                pair.add(set(prize(p, t), "giftID", p.get("id"), "token", "L" + st.seq++));
                out.add(pair);
            }
            return o("prizesList", out, "red_joker_money", u.get("red_joker_money"));
        });
    }

    // ---- discovery: room lists (live first, then by heat), search, follows, global ranks
    static List<JsonObject> rooms(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>(), out = new ArrayList<>();
        for (JsonObject rm : st.rooms.values()) if (f.test(rm)) l.add(rm);
        l.sort(Comparator.comparingLong(rm -> -(I(rm, "room_status") * 1000000000L + show(rm, false) + online(rid(rm)).size())));
        for (JsonObject rm : l) out.add(room(rm));
        return out;
    }

    static List<JsonObject> followed(JsonObject u, boolean liveOnly) {
        return rooms(rm -> follows(id(u), L(rm, "anchor_id")) && (!liveOnly || live(rm)));
    }

    static long since(String type) {
        Calendar c = Calendar.getInstance();
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) c.set(f, 0);
        if (type.equals("week")) c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        else if (type.equals("month")) c.set(Calendar.DAY_OF_MONTH, 1);
        else if (!type.equals("day")) return 0;
        return c.getTimeInMillis();
    }

    // star (gold received) or popularity (suns received) ranks of anchors, or rich ranks of users (gold spent)
    static List<JsonObject> rank(Req r, boolean anchors, boolean bySun) {
        long t0 = since(r.str("type"));
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : agg(x -> x.t() >= t0, anchors, bySun)) {
            JsonObject u = st.users.get(e.getKey().intValue()), j = anchors ? room(roomOfAnchor(e.getKey())) : new JsonObject();
            if (!anchors) for (String k : PUB) j.add(k, u.get(k));
            l.add(set(j, "user_id", "" + e.getKey(), "user_rank", "" + I(u, anchors ? "anchor_rank" : "user_rank"), "gold", e.getValue()[0], "sun", e.getValue()[1]));
        }
        return page(l, 1, 50);
    }

    static void discovery() {
        on("/home/indexList.shtml", r -> {
            JsonArray cols = new JsonArray(), banners = new JsonArray();
            for (JsonElement e : arr("columns"))
                cols.add(set(e.getAsJsonObject().deepCopy(), "roomList", rooms(rm -> S(rm, "column_id").equals(S(e.getAsJsonObject(), "id")))));
            for (JsonElement e : arr("banners")) {
                JsonObject b = set(e.getAsJsonObject().deepCopy(), "id", banners.size() + 1);
                if (b.has("room")) b.add("object", room(st.rooms.get(L(b, "room"))));
                banners.add(b);
            }
            return o("columnRoomList", cols, "indexHotList", rooms(Backend::live), "bannerList", banners);
        });
        on("/home/channelList.shtml", r -> o("channelList",
                page(rooms(rm -> Arrays.asList(S(rm, "tag_type_ids").split(",")).contains(r.str("channelid"))), r.num("pageIdx"), I(conf, "room_page"))));
        on("/home/squareList.shtml", r -> o("columns", arr("columns"), "columnList",
                page(rooms(rm -> r.num("column_id") == 0 || S(rm, "column_id").equals(r.str("column_id"))), r.num("pageIdx"), I(conf, "room_page"))));
        on("/search/suggest.shtml", r -> {
            String k = r.str("keyword").toLowerCase();
            Set<String> terms = new LinkedHashSet<>();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject j : rooms(rm -> true))
                for (String t : new String[]{S(j, "nickname"), S(j, "title")}) if (!k.isEmpty() && t.toLowerCase().contains(k) && terms.add(t)) l.add(o("term", t));
            return page(l, r.num("pageindex"), r.num("pagesize"));
        });
        on("/search/query.shtml", r -> {
            String k = r.str("keyword").toLowerCase();
            return page(rooms(rm -> !k.isEmpty() && (S(anchor(rm), "nickname").toLowerCase().contains(k) || S(rm, "title").toLowerCase().contains(k)
                    || S(rm, "id").equals(k) || S(rm, "anchor_id").equals(k))), r.num("pageindex"), r.num("pagesize"));
        });
        on("/user/viewHistory.shtml", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : r.str("ids").split(",")) {
                JsonObject rm = id.trim().matches("\\d{1,18}") ? st.rooms.get(Long.parseLong(id.trim())) : null;
                if (rm != null && !l.contains(room(rm))) l.add(room(rm));
            }
            return o("historyList", l);
        });
        on("/follow/focusList.shtml", r -> {
            JsonObject u = r.me();
            List<JsonObject> all = followed(u, false), l = r.num("type") == 1 ? followed(u, true) : all;
            String tip = isGuest(u) ? "登录后查看关注" : all.isEmpty() ? "您还没有关注任何主播,看看推荐的主播吧" : l.isEmpty() ? "您关注的主播都还没有开播" : "";
            return o("living_num", followed(u, true).size(), "followedList", page(l, 1, 6), "showMore", l.size() > 6 ? "1" : "0", "tip", tip,
                    "anchorRoomRecommendList", page(rooms(rm -> live(rm) && !follows(id(u), L(rm, "anchor_id"))), 1, 4));
        });
        on("/follow/followings.shtml", r -> o("followedList", page(followed(r.me(), false), r.num("pageIndex"), r.num("pageSize"))));
        on("/rank/alllist.shtml", r -> o("starList", rank(r, true, false), "richerList", rank(r, false, false), "starPopularityList", rank(r, true, true)));
        on("/rank/starlist.shtml", r -> o("rankList", rank(r, true, false)));
        on("/rank/starPopularityList.shtml", r -> o("rankList", rank(r, true, true)));
        on("/rank/richerlist.shtml", r -> o("rankList", rank(r, false, false)));
    }

    // ---- user: profile, head upload, phone, settings, notices, tasks, account logs, versions
    static String date(String d) {
        try {
            return day(new SimpleDateFormat("yyyy-MM-dd").parse(d).getTime());
        } catch (Exception e) {
            return "";
        }
    }

    static int cmpVer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }

    static void user() {
        on("/user/updateNick.shtml", r -> {
            if (r.str("nickname").isEmpty() || r.str("nickname").length() > 16) throw fail("昵称长度应为1-16个字符");
            return o("user", set(r.login(), "nickname", r.str("nickname")));
        });
        // ServerModel.upload_header_url: a multipart file (or a raw body) is stored; the answer is its path under img_server
        on("/upload/", r -> {
            String ct = r.x.getRequestHeaders().getFirst("Content-Type");
            byte[] f = r.body;
            if (ct != null && ct.contains("boundary=")) {
                f = null;
                for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
                    int h = part.indexOf("\r\n\r\n");
                    if (h < 0) continue;
                    String head = part.substring(0, h), val = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                    if (head.contains("filename=")) f = val.getBytes(ISO_8859_1);
                    else if (m.find()) r.p.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
                }
            }
            if (f == null || f.length == 0) return text("上传文件为空", 400);
            String path = "head/" + st.sessions.getOrDefault(r.str("identity"), 0) + "_" + st.seq++ + ".jpg";
            st.files.put(path, f);
            return text(path, 200);
        });
        on("/user/updateHead.shtml", r -> {
            JsonObject u = r.login();
            if (r.str("head_path").isEmpty()) throw fail("头像地址为空");
            return o("user", set(u, "small_head_url", r.str("head_path"), "big_head_url", r.str("head_path")));
        });
        on("/user/phoneBind.shtml", r -> {
            JsonObject u = r.login(), owner = byPhone(r.str("phone"));
            if (owner != null && owner != u) throw fail("该手机号已被其他账号绑定");
            checkCode(r.str("phone"), "bind", r.str("code"));
            if (!r.str("password").isEmpty()) st.pw.put(id(u), r.str("password")); // the login password set with a first phone
            task(id(u), "bind_mobile");
            return o("user", set(u, "mobile", r.str("phone"), "phone_confirm", "1"));
        });
        on("/user/setLock.shtml", r -> {
            JsonObject u = r.me();
            if (!r.str("status").matches("[01]")) throw fail("参数错误");
            u.addProperty("if_receive_push", r.num("status"));
            return null;
        });
        on("/user/addSuggest.shtml", r -> {
            JsonObject u = r.me();
            if (r.str("content").isEmpty()) throw fail("请输入反馈内容");
            st.notes.add(o("user_id", id(u), "suggest", r.str("content"), "time", time(now())));
            return null;
        });
        on("/user/noticeList.shtml", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : arr("notices")) {
                JsonElement id = e.getAsJsonObject().get("id");
                l.add(o("id", id, "title", e.getAsJsonObject().get("title"), "url", base + "/notice/" + id + ".shtml"));
            }
            return page(l, r.num("pageIndex"), r.num("pageSize"));
        });
        on("/notice/", r -> {
            JsonObject n = find(arr("notices"), "id", r.path.substring(8, Math.max(8, r.path.length() - 6)));
            return n == null ? html("公告", "公告不存在") : html(S(n, "title"), S(n, "content"));
        });
        on("/page/", r -> {
            List<String> g = st.goods.getOrDefault(r.num("uid"), Collections.emptyList());
            if (r.path.endsWith("address.shtml")) return html("领奖", g.isEmpty() ? "暂无待领取的奖品" : "您获得的奖品: " + String.join("、", g) + ",请联系客服登记收货地址。");
            return r.path.endsWith("game.shtml") ? html("摇一摇", "摇一摇,好礼摇不停") : html("活动", "新人充值送好礼");
        });
        on("/task/task_list.shtml", r -> tasks(r.me()));
        on("/task/taskNotice.shtml", r -> tasks(r.me()));
        on("/task/get_task_reward.shtml", r -> {
            JsonObject u = r.login(), t = taskState(id(u), r.str("behavior"));
            if (t == null) throw fail("任务不存在");
            if (I(t, "status") != 2) throw fail(I(t, "status") == 3 ? "奖励已领取" : "任务还未完成");
            t.addProperty("status", 3);
            add(u, "sun_num", L(find(arr("tasks"), "task_behavior", r.str("behavior")), "task_award_money_num"));
            return tasks(u);
        });
        for (String path : new String[]{"/user/getRechargeLog.shtml", "/user/getAccountLog.shtml"}) on(path, r -> {
            JsonObject u = r.login();
            String a = date(r.str("startDate")), b = date(r.str("endDate"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : st.acct) {
                String d = S(x, "create_time").substring(0, 10);
                if (I(x, "user_id") == id(u) && S(x, "behavior").equals("recharge") == path.contains("Recharge")
                        && (a.isEmpty() || d.compareTo(a) >= 0) && (b.isEmpty() || d.compareTo(b) <= 0)) l.add(x);
            }
            return page(l, r.num("pageIndex"), r.num("pageSize"));
        });
        on("/version/checkVersion.shtml", r -> {
            JsonObject v = seed.getAsJsonObject("version");
            if (cmpVer(r.str("client_version"), S(v, "sys_version_name")) >= 0) throw new Err(200, "当前已是最新版本", new JsonObject());
            return o("platformInfo", v);
        });
        // the update package: a file beside seed.json
        on("/download/", r -> new Raw("application/vnd.android.package-archive",
                Files.readAllBytes(Paths.get(System.getProperty("dwzb.seed", "stubs/server/seed.json")).resolveSibling(r.path.substring(10))), 200));
        // resource host: a newer resource version comes as one stage file per gift animation (ani), saved under res/anim
        on("/version.php", r -> {
            JsonArray stage = new JsonArray();
            boolean up = r.num("ver") < I(conf, "res_ver");
            if (up) for (JsonElement a : seed.getAsJsonObject("ani").asMap().values()) {
                byte[] b = anim(a.getAsString());
                StringBuilder md5 = new StringBuilder();
                for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02x", x));
                stage.add(o("name", "res/anim/" + a.getAsString(), "dl_name", a.getAsString(), "filesize", b.length, "code", md5.toString()));
            }
            return new Raw("application/json;charset=utf-8", G.toJson(o("status", up ? "update" : "none",
                    "ver", conf.get("res_ver"), "stage", stage, "dl_domain", base + "/res/")).getBytes(UTF_8), 200);
        });
        on("/res/", r -> new Raw("application/octet-stream", anim(r.path.substring(5)), 200));
    }

    // an animation's stage file (the cocos stand-in plays nothing from it)
    static byte[] anim(String name) {
        return ("cocos animation " + name + " v" + conf.get("res_ver")).getBytes(UTF_8);
    }
}

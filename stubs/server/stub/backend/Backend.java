// Replacement for the DWZB backend server (no registry serves it): a small in-memory HTTP server for the
// tests and the launcher. Seed data: stubs/server/seed.json. Contract: the client's ServerApi and models.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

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
    static Err fail(String msg) { return new Err(500, msg, null); }

    static class Raw {
        String type; byte[] data; int status;
        Raw(String type, byte[] data, int status) { this.type = type; this.data = data; this.status = status; }
    }

    // the whole server state, rebuilt from the seed by reset()
    static class St {
        Map<Integer, JsonObject> users = new LinkedHashMap<>();
        Map<Integer, String> pw = new HashMap<>();
        Map<String, Integer> ext = new HashMap<>(), guests = new HashMap<>(), sessions = new HashMap<>(), dead = new HashMap<>();
        Map<String, String[]> sms = new HashMap<>();
        Map<String, String> smsLast = new HashMap<>();
        Map<Long, JsonObject> rooms = new LinkedHashMap<>();
        Map<Long, Integer> play = new HashMap<>();
        Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
        Map<String, JsonObject> tasks = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, JsonObject> orders = new LinkedHashMap<>();
        List<JsonObject> acct = new ArrayList<>(), watch = new ArrayList<>(), reports = new ArrayList<>();
        List<Rec> ledger = new ArrayList<>();
        Map<Integer, Set<Long>> follows = new HashMap<>();
        Map<Long, Map<Integer, Long>> here = new HashMap<>();
        Map<Long, long[][]> sofas = new HashMap<>();
        Map<Long, Map<Integer, long[]>> guards = new HashMap<>();
        Map<Integer, Long> sunAt = new HashMap<>();
        Map<String, long[]> combo = new HashMap<>();
        Map<Integer, List<String>> goods = new HashMap<>();
        int nextUser = 30001, nextGuest = 900001, seq = 1;
    }

    // one gift (or sun) sent: the ledger behind hot values, contributions and ranks
    static class Rec {
        int uid, pr, gift, count, sun;
        long room, anchor, gold, t = System.currentTimeMillis();
    }

    public static synchronized String start() {
        if (server != null) return base;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dwzb.port", 0)), 0);
            base = "http://127.0.0.1:" + s.getAddress().getPort();
            reset();
            routes();
            server = s;
            server.createContext("/", Backend::handle);
            // ChatRelay.mount(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            Thread t = new Thread(server::start); // a daemon parent makes the dispatcher a daemon too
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
            throw new RuntimeException(e);
        }
    }

    public static synchronized String smsCode(String phone) { return st.smsLast.get(phone); }

    public static synchronized void expireIdentity(String identity) { st.sessions.remove(identity); }

    public static synchronized void kickIdentity(String identity) {
        if (st.sessions.remove(identity) != null) st.dead.put(identity, 502);
    }

    // the only way an order gets paid (no payment gateway exists); credits the gold once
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

    // ---- seed
    static void load() throws IOException {
        String b = base != null ? base : System.getProperty("dwzb.server", "http://127.0.0.1:8030");
        String txt = new String(Files.readAllBytes(Paths.get(System.getProperty("dwzb.seed", "stubs/server/seed.json"))), UTF_8);
        seed = JsonParser.parseString(txt.replace("$BASE", b)).getAsJsonObject();
        conf = seed.getAsJsonObject("conf");
        st = new St();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            st.pw.put(u.get("id").getAsInt(), u.remove("password").getAsString());
            addUser(u);
        }
        for (JsonElement e : arr("rooms")) {
            JsonObject r = e.getAsJsonObject();
            st.rooms.put(r.get("id").getAsLong(), r);
            st.play.put(r.get("id").getAsLong(), st.seq++);
        }
        for (JsonElement e : arr("gifts")) {
            JsonObject g = o("status", 0, "gif_img_url", "", "black_joker_money", 0, "bean_money", 0, "level_name", "", "gift_type", 0);
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) g.add(x.getKey(), x.getValue());
            for (String k : new String[]{"add_anchor_experience", "add_user_experience", "add_contribution"})
                if (!g.has(k)) g.add(k, g.get("red_joker_money"));
            if (L(g, "level_id") == 5) g.addProperty("gif_img_url", S(g, "img_url").replace(".png", ".gif"));
            st.gifts.put(I(g, "id"), g);
        }
    }

    static final String USER = "{id:'',login_name:'',email:'',sex:0,level_id:'1',nickname:'',status:1,mobile:'',certificate_url_1:'',"
            + "certificate_url_2:'',check_status:'0',from_type:'phone',registertime:'',phone_confirm:'0',email_confirm:'0',type:'0',"
            + "realname_confirm:'0',area:'',user_rank:1,user_experience:0,current_rank_user_need_total_experience:0,anchor_rank:1,"
            + "anchor_experience:0,current_rank_anchor_need_total_experience:0,qq_id:'',red_joker_money:0,black_joker_money:0,"
            + "bean_money:0,is_anchor:0,is_talent:0,user_sign:'',privateKey:'',small_head_url:'head/default.png',"
            + "big_head_url:'head/default.png',if_receive_push:1,restTimeString:'',contribution:0,guard_type:0,user_type:0,sun_num:0}";

    static JsonObject addUser(JsonObject over) {
        JsonObject u = JsonParser.parseString(USER).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : over.entrySet()) u.add(e.getKey(), e.getValue());
        if (S(u, "registertime").isEmpty()) u.addProperty("registertime", time(System.currentTimeMillis()));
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
            long e = L(u, k + "_experience");
            int r = 0;
            for (JsonElement x : lv) if (e >= x.getAsLong()) r++;
            u.addProperty(k + "_rank", r);
            u.addProperty("current_rank_" + k + "_need_total_experience", lv.get(Math.min(r, lv.size() - 1)).getAsLong());
        }
    }

    static String session(int uid) {
        for (Iterator<Map.Entry<String, Integer>> it = st.sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            if (e.getValue() == uid) {
                st.dead.put(e.getKey(), 502);
                it.remove();
            }
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(t, uid);
        task(uid, "daily_login");
        return t;
    }

    static void log(int uid, String behavior, long gold, String name, int num, String reason, String orderId) {
        st.acct.add(0, o("id", st.seq++, "pay_order_id", orderId, "user_id", uid, "create_time", time(System.currentTimeMillis()),
                "behavior", behavior, "red_joker_money", gold, "black_joker_money", 0, "bean_money", 0, "corresponding_name", name,
                "corresponding_num", num, "reason", reason));
    }

    static String rsa() throws Exception {
        if (rsaKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsaKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        }
        return rsaKey;
    }

    static JsonObject loginResp(JsonObject u) { return o("identity", session(id(u)), "user", u); }

    static JsonObject byPhone(String ph) {
        for (JsonObject u : st.users.values()) if (!ph.isEmpty() && (ph.equals(S(u, "mobile")) || ph.equals(S(u, "login_name")))) return u;
        return null;
    }

    static void checkCode(String ph, String type, String c) throws Err {
        String[] v = st.sms.get(ph + ":" + type);
        if (v == null || !v[0].equals(c) || System.currentTimeMillis() - Long.parseLong(v[1]) > 600000) throw fail("验证码错误或已过期");
        st.sms.remove(ph + ":" + type);
    }

    // ---- tasks: status 1 open, 2 done (claimable), 3 claimed
    static JsonObject taskState(int uid, String b) {
        for (JsonElement e : arr("tasks")) {
            JsonObject d = e.getAsJsonObject();
            if (!S(d, "task_behavior").equals(b)) continue;
            String k = uid + ":" + b + (L(d, "daily") == 1 ? ":" + day(System.currentTimeMillis()) : "");
            JsonObject t = st.tasks.get(k);
            if (t == null) st.tasks.put(k, t = o("id", st.seq++, "user_id", uid, "task_behavior", b, "num", 0,
                    "tinsert_date", day(System.currentTimeMillis()), "status", 1));
            return t;
        }
        return null;
    }

    static void task(int uid, String b) {
        JsonObject t = taskState(uid, b);
        if (t == null) return;
        add(t, "num", 1);
        if (I(t, "status") < 2) t.addProperty("status", 2);
    }

    // ---- request handling
    static class Req {
        HttpExchange x;
        Map<String, String> p = new HashMap<>();
        byte[] body;

        String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int num(String k) { try { return Integer.parseInt(str(k)); } catch (Exception e) { return 0; } }
        long lng(String k) { try { return Long.parseLong(str(k)); } catch (Exception e) { return 0; } }

        // the logged-in user, or the guest of this client_identity; never 501/502 for guests
        JsonObject me() throws Err {
            String t = str("identity");
            if (t.isEmpty()) return guest(str("client_identity"));
            Integer u = st.sessions.get(t);
            if (u != null) return st.users.get(u);
            Integer d = st.dead.get(t);
            throw d == null ? err(501, "登录已过期,请重新登录") : err(d, "您的账号已在其他设备登录");
        }

        JsonObject login() throws Err {
            JsonObject u = me();
            if (isGuest(u)) throw err(503, "请先登录");
            return u;
        }
    }

    static void on(String path, H h) { routes.put(path, h); }

    static void handle(HttpExchange x) throws IOException {
        Req r = new Req();
        r.x = x;
        Object out;
        int code = 200;
        String msg = "";
        try {
            r.body = x.getRequestBody().readAllBytes();
            form(r.p, x.getRequestURI().getRawQuery());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.startsWith("multipart")) form(r.p, new String(r.body, UTF_8));
            String path = x.getRequestURI().getPath();
            H h = routes.get(path);
            int k = path.indexOf('/', 1);
            if (h == null && k > 0) h = routes.get(path.substring(0, k + 1));
            synchronized (Backend.class) {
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
        System.out.println("[backend] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + (out instanceof Raw ? raw.status : code));
        x.getResponseHeaders().set("Content-Type", raw.type);
        x.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
        x.getResponseBody().write(raw.data);
        x.close();
    }

    static void form(Map<String, String> m, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static Raw html(String title, String body) {
        return new Raw("text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(UTF_8), 200);
    }

    static byte[] blank(String fmt) throws IOException {
        byte[] b = blanks.get(fmt);
        if (b == null) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, out);
            blanks.put(fmt, b = out.toByteArray());
        }
        return b;
    }

    // ---- json helpers
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return j;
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
    static boolean isGuest(JsonObject u) { return id(u) >= 900000; }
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

    // ---- user: profile, phone, settings, notices, tasks, account logs, versions, uploads
    static JsonObject tasks(JsonObject u) {
        JsonArray l = new JsonArray();
        int claim = 0;
        for (JsonElement e : arr("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.remove("daily");
            if (!isGuest(u)) {
                JsonObject s = taskState(id(u), S(t, "task_behavior"));
                t.add("user_task", s);
                if (I(s, "status") == 2) claim++;
            }
            l.add(t);
        }
        int g = st.goods.containsKey(id(u)) ? 1 : 0;
        return o("task_list", l, "task_award_count", "" + claim, "show_user_gift", g, "show_user_address", g, "user_address_url", base + "/page/address.shtml");
    }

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
            JsonObject u = r.login();
            String n = r.str("nickname");
            if (n.isEmpty() || n.length() > 16) throw fail("昵称长度应为1-16个字符");
            u.addProperty("nickname", n);
            return o("user", u);
        });
        on("/upload/", r -> {
            String ct = r.x.getRequestHeaders().getFirst("Content-Type"), body = new String(r.body, ISO_8859_1);
            byte[] f = r.body;
            if (ct != null && ct.contains("boundary=")) {
                f = null;
                for (String part : body.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
                    int h = part.indexOf("\r\n\r\n");
                    if (h < 0) continue;
                    String head = part.substring(0, h), val = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                    if (head.contains("filename=")) f = val.getBytes(ISO_8859_1);
                    else if (m.find()) r.p.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
                }
            }
            if (f == null || f.length == 0) return new Raw("text/plain;charset=utf-8", "上传文件为空".getBytes(UTF_8), 400);
            Integer uid = st.sessions.get(r.str("identity"));
            String path = "head/" + (uid == null ? "u" : uid) + "_" + st.seq++ + ".jpg";
            st.files.put(path, f);
            return new Raw("text/plain;charset=utf-8", path.getBytes(UTF_8), 200);
        });
        on("/user/updateHead.shtml", r -> {
            JsonObject u = r.login();
            if (r.str("head_path").isEmpty()) throw fail("头像地址为空");
            u.addProperty("small_head_url", r.str("head_path"));
            u.addProperty("big_head_url", r.str("head_path"));
            return o("user", u);
        });
        on("/user/phoneBind.shtml", r -> {
            JsonObject u = r.login(), owner = byPhone(r.str("phone"));
            if (owner != null && owner != u) throw fail("该手机号已被其他账号绑定");
            checkCode(r.str("phone"), "bind", r.str("code"));
            u.addProperty("mobile", r.str("phone"));
            u.addProperty("phone_confirm", "1");
            task(id(u), "bind_mobile");
            return o("user", u);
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
            st.reports.add(o("user_id", id(u), "suggest", r.str("content"), "time", time(System.currentTimeMillis())));
            return null;
        });
        on("/user/noticeList.shtml", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : arr("notices"))
                l.add(o("id", e.getAsJsonObject().get("id"), "title", e.getAsJsonObject().get("title"), "url", base + "/notice/" + e.getAsJsonObject().get("id") + ".shtml"));
            return page(l, r.num("pageIndex"), r.num("pageSize"));
        });
        on("/notice/", r -> {
            String p = r.x.getRequestURI().getPath();
            JsonObject n = find(arr("notices"), "id", p.substring(8, p.length() - 6));
            return n == null ? html("公告", "<p>公告不存在</p>") : html(S(n, "title"), "<p>" + S(n, "content") + "</p>");
        });
        on("/page/", r -> {
            String p = r.x.getRequestURI().getPath();
            List<String> g = st.goods.getOrDefault(r.num("uid"), Collections.emptyList());
            if (p.endsWith("address.shtml"))
                return html("领奖", g.isEmpty() ? "<p>暂无待领取的奖品</p>" : "<p>您获得的奖品: " + String.join("、", g) + "</p><p>请联系客服登记收货地址。</p>");
            return p.endsWith("game.shtml") ? html("摇一摇", "<p>摇一摇,好礼摇不停</p>") : html("活动", "<p>新人充值送好礼</p>");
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
                if (I(x, "user_id") == id(u) && "recharge".equals(S(x, "behavior")) == path.contains("Recharge")
                        && (a.isEmpty() || d.compareTo(a) >= 0) && (b.isEmpty() || d.compareTo(b) <= 0)) l.add(x);
            }
            return page(l, r.num("pageIndex"), r.num("pageSize"));
        });
        on("/version/checkVersion.shtml", r -> {
            JsonObject v = seed.getAsJsonObject("version");
            if (cmpVer(r.str("client_version"), S(v, "sys_version_name")) >= 0) throw new Err(200, "当前已是最新版本", new JsonObject());
            return o("platformInfo", v);
        });
        on("/version.php", r -> new Raw("application/json;charset=utf-8", G.toJson(o("status", r.num("ver") < I(conf, "res_ver") ? "update" : "none",
                "ver", conf.get("res_ver"), "stage", new JsonArray(), "dl_domain", base + "/res/")).getBytes(UTF_8), 200));
    }

    // ---- discovery: room lists (live first, then by heat), search, follows, global ranks
    static List<JsonObject> rooms(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject rm : st.rooms.values()) if (f.test(rm)) l.add(rm);
        l.sort(Comparator.comparingLong(rm -> -(I(rm, "room_status") * 1000000000L + show(rm, 0) + online(rid(rm)).size())));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rm : l) out.add(room(rm));
        return out;
    }

    static boolean live(JsonObject rm) { return I(rm, "room_status") == 2; }

    static List<JsonObject> followed(JsonObject u, boolean liveOnly) {
        return rooms(rm -> follows(id(u), L(rm, "anchor_id")) && (!liveOnly || live(rm)));
    }

    static long since(String type) {
        Calendar c = Calendar.getInstance();
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) c.set(f, 0);
        if ("week".equals(type)) c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        else if ("month".equals(type)) c.set(Calendar.DAY_OF_MONTH, 1);
        else if (!"day".equals(type)) return 0;
        return c.getTimeInMillis();
    }

    // star (gold received) or popularity (suns received) ranks of anchors, or rich ranks of users (gold spent)
    static List<JsonObject> rank(String type, boolean anchors, boolean bySun) {
        long t0 = since(type);
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : agg(x -> x.t >= t0, anchors, bySun)) {
            JsonObject u = st.users.get(e.getKey().intValue()), j = anchors ? room(roomOfAnchor(e.getKey())) : new JsonObject();
            if (!anchors) for (String k : PUB) j.add(k, u.get(k));
            j.addProperty("user_id", "" + e.getKey());
            j.addProperty("user_rank", "" + I(u, anchors ? "anchor_rank" : "user_rank"));
            j.addProperty("gold", e.getValue()[0]);
            j.addProperty("sun", e.getValue()[1]);
            l.add(j);
        }
        return page(l, 1, 50);
    }

    static void discovery() {
        on("/home/indexList.shtml", r -> {
            JsonArray cols = new JsonArray(), banners = new JsonArray();
            for (JsonElement e : arr("columns")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.add("roomList", G.toJsonTree(rooms(rm -> S(rm, "column_id").equals(S(c, "id")))));
                cols.add(c);
            }
            for (JsonElement e : arr("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (b.has("room")) b.add("object", room(st.rooms.get(L(b, "room"))));
                b.addProperty("id", banners.size() + 1);
                banners.add(b);
            }
            return o("columnRoomList", cols, "indexHotList", rooms(Backend::live), "bannerList", banners);
        });
        on("/home/channelList.shtml", r -> o("channelList", page(rooms(rm -> Arrays.asList(S(rm, "tag_type_ids").split(",")).contains(r.str("channelid"))),
                r.num("pageIdx"), 10)));
        on("/home/squareList.shtml", r -> o("columns", arr("columns"), "columnList", page(rooms(rm -> r.num("column_id") == 0
                || S(rm, "column_id").equals(r.str("column_id"))), r.num("pageIdx"), 10)));
        on("/search/suggest.shtml", r -> {
            String k = r.str("keyword").toLowerCase();
            Set<String> terms = new LinkedHashSet<>();
            for (JsonObject j : rooms(rm -> true))
                for (String t : new String[]{S(j, "nickname"), S(j, "title")}) if (!k.isEmpty() && t.toLowerCase().contains(k)) terms.add(t);
            List<JsonObject> l = new ArrayList<>();
            for (String t : terms) l.add(o("term", t));
            return page(l, r.num("pageindex"), r.num("pagesize"));
        });
        on("/search/query.shtml", r -> {
            String k = r.str("keyword").toLowerCase();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject j : rooms(rm -> true))
                if (!k.isEmpty() && (S(j, "nickname").toLowerCase().contains(k) || S(j, "title").toLowerCase().contains(k)
                        || S(j, "id").equals(k) || S(j, "anchor_id").equals(k))) l.add(j);
            return page(l, r.num("pageindex"), r.num("pagesize"));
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
            List<JsonObject> rec = rooms(rm -> live(rm) && !follows(id(u), L(rm, "anchor_id")));
            String tip = isGuest(u) ? "登录后查看关注" : all.isEmpty() ? "您还没有关注任何主播,看看推荐的主播吧" : l.isEmpty() ? "您关注的主播都还没有开播" : "";
            return o("living_num", followed(u, true).size(), "followedList", page(l, 1, 6), "anchorRoomRecommendList", page(rec, 1, 4),
                    "showMore", l.size() > 6 ? "1" : "0", "tip", tip);
        });
        on("/follow/followings.shtml", r -> o("followedList", page(followed(r.me(), false), r.num("pageIndex"), r.num("pageSize"))));
        on("/rank/alllist.shtml", r -> o("starList", rank(r.str("type"), true, false), "richerList", rank(r.str("type"), false, false),
                "starPopularityList", rank(r.str("type"), true, true)));
        on("/rank/starlist.shtml", r -> o("rankList", rank(r.str("type"), true, false)));
        on("/rank/starPopularityList.shtml", r -> o("rankList", rank(r.str("type"), true, true)));
        on("/rank/richerlist.shtml", r -> o("rankList", rank(r.str("type"), false, false)));
    }

    // ---- rooms
    static final String[] PUB = "id login_name nickname sex small_head_url big_head_url user_rank anchor_rank is_anchor contribution".split(" ");

    static JsonObject roomOf(Req r) throws Err {
        JsonObject rm = st.rooms.get(r.lng("room_id"));
        if (rm == null) throw fail("房间不存在");
        return rm;
    }

    static JsonObject roomOfAnchor(long anchor) {
        for (JsonObject rm : st.rooms.values()) if (L(rm, "anchor_id") == anchor) return rm;
        return null;
    }

    static long rid(JsonObject rm) { return L(rm, "id"); }

    static Set<Integer> online(long room) {
        Map<Integer, Long> m = st.here.computeIfAbsent(room, k -> new LinkedHashMap<>());
        long now = System.currentTimeMillis();
        m.values().removeIf(t -> now - t > 3000L * I(conf, "refresh_time"));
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
        JsonObject r = rm.deepCopy(), a = st.users.get(I(rm, "anchor_id")), pu = new JsonObject();
        r.remove("managers");
        r.remove("black");
        long id = rid(rm);
        for (String k : "introduce notice mark last_play_time".split(" ")) if (!r.has(k)) r.addProperty(k, "");
        r.addProperty("status", I(rm, "room_status") == 2 ? 2 : 1);
        for (String k : "nickname small_head_url big_head_url".split(" ")) r.add(k, a.get(k));
        r.addProperty("anchor_rank", "" + I(a, "anchor_rank"));
        r.addProperty("follow_num", "" + followers(L(rm, "anchor_id")));
        r.addProperty("variable_online_num", "" + online(id).size());
        for (String q : new String[]{"low", "high", "raw"}) {
            pu.addProperty("flv_play_url_" + q, base + "/stream/" + id + "_" + q + ".flv");
            pu.addProperty("hls_play_url_" + q, base + "/stream/" + id + "_" + q + ".m3u8");
            pu.addProperty("rtmp_play_url_" + q, "rtmp://" + base.substring(7) + "/live/" + id + "_" + q);
        }
        r.add("play_url", pu);
        r.add("rtmp_url", pu.get("rtmp_play_url_raw"));
        r.add("hls_url", pu.get("hls_play_url_raw"));
        r.addProperty("stream_channel_id", "" + id);
        r.addProperty("two_dimension_code_path", "qr/" + id + ".png");
        return r;
    }

    static int gtype(long room, int uid) {
        long[] g = st.guards.getOrDefault(room, Collections.emptyMap()).get(uid);
        return g != null && g[1] > System.currentTimeMillis() ? (int) g[0] : 0;
    }

    static int utype(JsonObject rm, int uid) {
        if (rm.has("managers")) for (JsonElement e : rm.getAsJsonArray("managers")) if (e.getAsInt() == uid) return 3;
        return 0;
    }

    static int black(JsonObject rm, int uid) { return rm.has("black") ? I(rm.getAsJsonObject("black"), "" + uid) : 0; }

    // a user as seen in a room (guard and manager marks); full = the user's own complete record
    static JsonObject pub(JsonObject u, JsonObject rm, boolean full) {
        JsonObject p = full ? u.deepCopy() : new JsonObject();
        if (!full) for (String k : PUB) p.add(k, u.get(k));
        int g = gtype(rid(rm), id(u));
        p.addProperty("guard_type", g);
        p.addProperty("type", "" + g);
        p.addProperty("user_type", utype(rm, id(u)));
        return p;
    }

    static List<JsonObject> guardList(JsonObject rm) {
        List<JsonObject> l = new ArrayList<>();
        for (Integer uid : st.guards.getOrDefault(rid(rm), Collections.emptyMap()).keySet())
            if (gtype(rid(rm), uid) > 0) l.add(pub(st.users.get(uid), rm, false));
        l.sort(Comparator.comparingLong(j -> -L(j, "guard_type")));
        return l;
    }

    static long[][] sofa(long room) {
        return st.sofas.computeIfAbsent(room, k -> {
            long[][] s = new long[4][2];
            for (long[] x : s) x[1] = L(conf, "sofa_price");
            return s;
        });
    }

    static JsonObject sofaJson(JsonObject rm) {
        long[][] s = sofa(rid(rm));
        JsonObject j = o("room_id", rid(rm));
        for (int i = 0; i < 4; i++) {
            if (s[i][0] != 0) j.add("sofa_" + (i + 1) + "_user", pub(st.users.get((int) s[i][0]), rm, false));
            j.addProperty("sofa_" + (i + 1) + "_money", s[i][1]);
        }
        return j;
    }

    static void rec(int uid, JsonObject rm, int gift, int count, long gold, int sun) {
        Rec x = new Rec();
        x.uid = uid;
        x.room = rid(rm);
        x.anchor = L(rm, "anchor_id");
        x.pr = st.play.get(x.room);
        x.gift = gift;
        x.count = count;
        x.gold = gold;
        x.sun = sun;
        st.ledger.add(x);
    }

    // ledger totals {gold, sun} per user (or per anchor), ordered by gold (or sun), zero totals left out
    static List<Map.Entry<Long, long[]>> agg(Predicate<Rec> f, boolean byAnchor, boolean bySun) {
        Map<Long, long[]> m = new HashMap<>();
        for (Rec x : st.ledger)
            if (f.test(x)) {
                long[] v = m.computeIfAbsent(byAnchor ? x.anchor : x.uid, k -> new long[2]);
                v[0] += x.gold;
                v[1] += x.sun;
            }
        int i = bySun ? 1 : 0;
        List<Map.Entry<Long, long[]>> l = new ArrayList<>(m.entrySet());
        l.removeIf(e -> e.getValue()[i] == 0);
        l.sort((a, b) -> Long.compare(b.getValue()[i], a.getValue()[i]));
        return l;
    }

    static long show(JsonObject rm, int i) {
        long id = rid(rm), pr = st.play.get(id), n = 0;
        for (Rec x : st.ledger) if (x.room == id && x.pr == pr) n += i == 0 ? x.gold / 10 : x.sun;
        return n;
    }

    static List<JsonObject> contrib(JsonObject rm, Predicate<Rec> f) {
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : agg(x -> x.room == rid(rm) && f.test(x), false, false)) {
            JsonObject p = pub(st.users.get(e.getKey().intValue()), rm, false);
            p.addProperty("contribution", e.getValue()[0]);
            l.add(p);
        }
        return l;
    }

    // the fields enterAnchorRoom and refreshAnchorRoomData share; also marks the viewer present
    static JsonObject roomState(JsonObject rm, JsonObject u) {
        long id = rid(rm);
        int uid = id(u), g = gtype(id, uid);
        online(id);
        st.here.get(id).put(uid, System.currentTimeMillis());
        return o("curr_online_num", online(id).size(), "hot_num", show(rm, 0), "sun_num", show(rm, 1), "blackUserType", black(rm, uid),
                "follow_num", followers(L(rm, "anchor_id")), "guardList", guardList(rm), "guard_type", g, "sofa", sofaJson(rm),
                "userType", utype(rm, uid), "effect_id_for_come", g);
    }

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

    static String fruit() { return find(arr("prizeTypes"), "status", "1") != null ? "1" : "0"; }

    static JsonObject prize(JsonObject p, JsonObject t) {
        JsonObject x = p.deepCopy();
        x.remove("odds");
        x.add("draw_type", t.get("id"));
        x.add("type", p.get("reward_animate_type"));
        x.add("reward_type", p.get("gift_enum"));
        x.add("prize_id", p.get("id"));
        x.add("prize_count", p.get("count"));
        return x;
    }

    // ---- lottery: a draw costs draw_price gold, each round gives round_sun suns and one prize picked by odds
    static void lottery() {
        on("/live/getPrizeTypeList.shtml", r -> {
            roomOf(r);
            return o("prizesList", prizeTypes(), "show_fruit", fruit());
        });
        on("/live/getPrizeList.shtml", r -> {
            roomOf(r);
            JsonObject t = find(arr("prizeTypes"), "id", r.str("draw_type"));
            if (t == null) throw fail("抽奖类型不存在");
            JsonArray l = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("prizes")) l.add(prize(e.getAsJsonObject(), t));
            return o("prizesList", l, "draw_price", I(t, "draw_price"), "multi_draw_price", I(t, "multi_draw_price"));
        });
        on("/live/drawLottery.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.login(), t = find(arr("prizeTypes"), "id", r.str("draw_type"));
            JsonObject a = st.users.get(I(rm, "anchor_id"));
            if (t == null || !"1".equals(S(t, "status"))) throw err(520, "该游戏暂未开放");
            int n = r.str("draw_cnt").isEmpty() ? 1 : r.num("draw_cnt"), uid = id(u);
            if (n < 1 || n > 100) throw fail("抽奖次数错误");
            long cost = L(t, "draw_price") * n, total = 0;
            if (L(u, "red_joker_money") < cost) throw err(505, "余额不足");
            add(u, "red_joker_money", -cost);
            log(uid, "draw_lottery", cost, S(t, "draw_name"), n, "直播间" + rid(rm), "");
            JsonArray ps = t.getAsJsonArray("prizes"), out = new JsonArray();
            for (JsonElement e : ps) total += L(e.getAsJsonObject(), "odds");
            for (int i = 0; i < n; i++) {
                long x = (long) (rnd.nextDouble() * total);
                JsonObject p = null;
                for (JsonElement e : ps) if ((x -= L(p = e.getAsJsonObject(), "odds")) < 0) break;
                int cnt = I(p, "count"), sun = I(t, "round_sun");
                add(u, "sun_num", sun);
                String kind = S(p, "gift_enum");
                if (kind.equals("common")) {
                    add(a, "anchor_experience", L(st.gifts.get(I(p, "id")), "add_anchor_experience") * cnt);
                    ranks(a);
                } else if (kind.equals("sun")) rec(uid, rm, 0, cnt, 0, cnt);
                else st.goods.computeIfAbsent(uid, k -> new ArrayList<>()).add(S(p, "name"));
                JsonObject round = o("token", "L" + st.seq++, "id", "0", "giftID", "0", "gift_enum", "sun", "name", "阳光", "count", sun, "draw_type", t.get("id"));
                JsonObject won = prize(p, t);
                won.add("giftID", p.get("id"));
                won.addProperty("token", "L" + st.seq++);
                JsonArray pair = new JsonArray();
                pair.add(round);
                pair.add(won);
                out.add(pair);
            }
            return o("prizesList", out, "red_joker_money", u.get("red_joker_money"));
        });
    }

    static void live() {
        on("/live/giftList.shtml", r -> o("giftlist", st.gifts.values(), "ani", seed.get("ani")));
        on("/live/guardlist.shtml", r -> o("guardlist", arr("guards")));
        on("/live/enterAnchorRoom.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.me(), a = st.users.get(I(rm, "anchor_id")), res = roomState(rm, u);
            st.sunAt.putIfAbsent(id(u), System.currentTimeMillis());
            for (String k : "refresh_time sun_top_limit refresh_sun_time refresh_chat_time tip".split(" ")) res.add(k, conf.get(k));
            for (Map.Entry<String, JsonElement> e : o("play_record_id", st.play.get(rid(rm)), "room", room(rm), "user", pub(u, rm, true),
                    "giftList", st.gifts.values(), "giftLevelList", new JsonArray(), "hasFollowing", follows(id(u), id(a)) ? 1 : 0,
                    "anchor_rank", a.get("anchor_rank"), "anchor_current_exp", a.get("anchor_experience"),
                    "anchor_next_exp", a.get("current_rank_anchor_need_total_experience"), "prizesList", prizeTypes(),
                    "show_fruit", fruit()).entrySet()) res.add(e.getKey(), e.getValue());
            return res;
        });
        on("/live/refreshAnchorRoomData.shtml", r -> {
            JsonObject u = r.me(), res = roomState(roomOf(r), u);
            res.add("user_sun", u.get("sun_num"));
            return res;
        });
        on("/live/leaveAnchorRoom.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.me();
            online(rid(rm)).remove(id(u));
            st.watch.add(o("user_id", id(u), "room_id", rid(rm), "duration", r.lng("duration"), "time", time(System.currentTimeMillis())));
            return null;
        });
        on("/live/onlinelist.shtml", r -> {
            JsonObject rm = roomOf(r);
            List<JsonObject> l = new ArrayList<>();
            for (int v : online(rid(rm))) l.add(pub(st.users.get(v), rm, false));
            l.sort(Comparator.comparingLong(j -> -(L(j, "user_type") * 100000 + L(j, "guard_type") * 1000 + L(j, "user_rank"))));
            return o("rankList", page(l, r.num("pageIndex"), r.num("pageSize")));
        });
        on("/live/allRanklist.shtml", r -> {
            JsonObject rm = roomOf(r);
            int pr = r.num("play_record_id") > 0 ? r.num("play_record_id") : st.play.get(rid(rm));
            long week = System.currentTimeMillis() - 7 * 86400000L;
            return o("local", contrib(rm, x -> x.pr == pr), "seven", contrib(rm, x -> x.t >= week), "all", contrib(rm, x -> true));
        });
        on("/live/sendGift_3x.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.me(), a = st.users.get(I(rm, "anchor_id"));
            int uid = id(u), gid = r.num("gift_id"), cnt = Math.max(1, r.num("gift_count"));
            if (gid == 0) {
                if (L(u, "sun_num") < 1) throw fail(isGuest(u) ? "游客阳光已用完,登录后可获得更多阳光" : "您的阳光不足");
                add(u, "sun_num", -1);
                rec(uid, rm, 0, 1, 0, 1);
                cnt = 1;
            } else {
                JsonObject g = st.gifts.get(gid);
                if (isGuest(u)) throw err(503, "请先登录");
                if (g == null) throw fail("礼物不存在");
                if (L(g, "level_id") == 5) cnt = 1;
                long cost = L(g, "red_joker_money") * cnt;
                if (L(u, "red_joker_money") < cost) throw err(505, "您的金币不足，请充值！");
                add(u, "red_joker_money", -cost);
                add(u, "user_experience", L(g, "add_user_experience") * cnt);
                add(u, "contribution", L(g, "add_contribution") * cnt);
                add(a, "anchor_experience", L(g, "add_anchor_experience") * cnt);
                ranks(u);
                ranks(a);
                rec(uid, rm, gid, cnt, cost, 0);
                log(uid, "send_gift", cost, S(g, "name"), cnt, "赠送给" + S(a, "nickname"), "");
                task(uid, "send_gift");
            }
            long now = System.currentTimeMillis();
            long[] c = st.combo.get(uid + ":" + rid(rm) + ":" + gid);
            if (c == null || now - c[1] > 10000) st.combo.put(uid + ":" + rid(rm) + ":" + gid, c = new long[2]);
            c[0] += cnt;
            c[1] = now;
            return o("token", "G" + st.seq++, "giftAccCount", c[0], "user", u);
        });
        on("/live/userGetSun.shtml", r -> {
            JsonObject u = r.me();
            Long last = st.sunAt.get(id(u));
            long now = System.currentTimeMillis();
            if (isGuest(u) || L(u, "sun_num") >= L(conf, "sun_top_limit") || last != null && now - last < (L(conf, "refresh_sun_time") - 1) * 1000)
                throw new Err(508, "阳光还在生长中", o("user", u));
            st.sunAt.put(id(u), now);
            add(u, "sun_num", 1);
            return o("user", u);
        });
        on("/live/sofa.shtml", r -> o("sofa", sofaJson(roomOf(r)), "user", r.me()));
        on("/live/seatSofa.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.login();
            int i = r.num("index") - 1;
            if (i < 0 || i > 3) throw fail("沙发不存在");
            long[] s = sofa(rid(rm))[i];
            if (s[0] == id(u)) throw fail("您已经坐在这个沙发上了");
            if (L(u, "red_joker_money") < s[1]) throw err(505, "您的金币不足，请充值！");
            add(u, "red_joker_money", -s[1]);
            log(id(u), "seat_sofa", s[1], "沙发" + (i + 1), 1, "直播间" + rid(rm), "");
            s[0] = id(u);
            s[1] += L(conf, "sofa_step");
            return o("user", u, "sofa", sofaJson(rm));
        });
        on("/live/guard.shtml", r -> {
            JsonObject rm = roomOf(r);
            return o("guardList", guardList(rm), "user", pub(r.me(), rm, true));
        });
        on("/live/buyGuard.shtml", r -> {
            JsonObject rm = roomOf(r), u = r.login(), gp = find(arr("guards"), "id", r.str("guard_id"));
            if (gp == null) throw fail("守护类型不存在");
            long now = System.currentTimeMillis(), price = L(gp, "price");
            Map<Integer, long[]> m = st.guards.computeIfAbsent(rid(rm), k -> new LinkedHashMap<>());
            long[] g = gtype(rid(rm), id(u)) > 0 ? m.get(id(u)) : null;
            if (g == null && guardList(rm).size() >= 32) throw fail("本直播间守护席位已满");
            if (L(u, "red_joker_money") < price) throw err(505, "您的金币不足，请充值！");
            add(u, "red_joker_money", -price);
            log(id(u), "buy_guard", price, S(gp, "name"), 1, "直播间" + rid(rm), "");
            if (g == null) m.put(id(u), g = new long[]{0, now});
            g[0] = Math.max(g[0], L(gp, "pay_type"));
            g[1] += L(gp, "days") * 86400000L;
            return o("guardList", guardList(rm), "user", pub(u, rm, true));
        });
        on("/user/addFollowing.shtml", r -> {
            JsonObject u = r.login();
            long a = r.lng("to_user_id");
            if (roomOfAnchor(a) == null) throw fail("主播不存在");
            st.follows.computeIfAbsent(id(u), k -> new LinkedHashSet<>()).add(a);
            return o("follow_num", followers(a));
        });
        on("/user/delFollowing.shtml", r -> {
            JsonObject u = r.login();
            long a = r.lng("to_user_id");
            st.follows.getOrDefault(id(u), new HashSet<>()).remove(a);
            return o("follow_num", followers(a));
        });
        on("/user/reportUser.shtml", r -> {
            JsonObject u = r.login();
            if (!st.users.containsKey(r.num("to_user_id"))) throw fail("用户不存在");
            if (r.str("reason").isEmpty()) throw fail("请填写举报原因");
            st.reports.add(o("user_id", id(u), "to_user_id", r.num("to_user_id"), "reason", r.str("reason"), "time", time(System.currentTimeMillis())));
            return null;
        });
        on("/share/", r -> {
            JsonObject rm = st.rooms.get(r.lng("room_id"));
            if (rm == null) return html("大王直播", "<p>房间不存在</p>");
            JsonObject j = room(rm);
            return html(S(j, "title"), "<p>" + S(j, "nickname") + (I(rm, "room_status") == 2 ? " 正在直播" : " 暂未开播") + "</p>");
        });
    }

    // ---- pay (no gateway: an order stays pending until markOrderPaid)
    static void pay() {
        on("/pay/productList.shtml", r -> o("payProductList", arr("products")));
        on("/pay/payOrder.shtml", r -> {
            JsonObject u = r.login(), p = find(arr("products"), "id", r.str("product_id"));
            if (p == null) throw fail("商品不存在");
            double amount;
            try {
                amount = Double.parseDouble(r.str("amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (Math.abs(amount - p.get("price").getAsDouble()) > 0.001) throw fail("订单金额错误");
            String m = r.str("method");
            if (!m.equals("alipay") && !m.equals("weixin")) throw fail("不支持的支付方式");
            String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + st.seq++);
            st.orders.put(id, o("orderId", id, "user_id", id(u), "product_id", I(p, "id"), "amount", amount, "method", m, "status", 0,
                    "create_time", time(System.currentTimeMillis())));
            return o("orderId", id, "PARTNER", conf.get("pay_partner"), "SELLER", conf.get("pay_seller"), "RSA_PRIVATE", rsa(),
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

    // ---- bootstrap and account
    static void account() {
        on("/home/loginServer.shtml", r -> {
            JsonObject u = r.me();
            if (!isGuest(u)) task(id(u), "daily_login");
            return o("server", o("img_server", base + "/img/", "upload_header_url", base + "/upload/head.shtml", "socket_server", "",
                    "socket_port", "", "ratios", conf.get("ratios"), "agreement_url", base + "/home/getProtocolHtml.shtml?type=3"),
                    "user", u, "channelList", arr("channels"), "share_title", conf.get("share_title"), "share_content", conf.get("share_content"),
                    "share_url", conf.get("share_url"), "guset_sun", conf.get("guset_sun"), "guset_chat", conf.get("guset_chat"));
        });
        on("/home/login.shtml", r -> {
            JsonObject u = byPhone(r.str("login_name"));
            if (u == null || !r.str("password").equals(st.pw.get(id(u)))) throw fail("用户名或密码错误");
            return loginResp(u);
        });
        on("/user/sendMobileMsg.shtml", r -> {
            String type = r.str("type"), ph = r.str("phone").isEmpty() ? r.str("mobile") : r.str("phone");
            if (!ph.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            JsonObject owner = byPhone(ph);
            if ("register".equals(type)) {
                if (owner != null) throw fail("该手机号已注册");
            } else if ("forget".equals(type)) {
                if (owner == null) throw fail("该手机号未注册");
            } else if ("bind".equals(type)) {
                JsonObject me = r.login();
                if (owner != null && owner != me) throw fail("该手机号已被其他账号绑定");
            } else throw fail("参数错误");
            String[] old = st.sms.get(ph + ":" + type);
            if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < 60000) throw fail("验证码已发送,请60秒后再试");
            String c = String.format("%06d", rnd.nextInt(1000000));
            st.sms.put(ph + ":" + type, new String[]{c, "" + System.currentTimeMillis()});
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
            JsonObject u = newUser("用户" + ph.substring(7), "phone");
            u.addProperty("login_name", ph);
            u.addProperty("mobile", ph);
            u.addProperty("phone_confirm", "1");
            st.pw.put(id(u), pw);
            task(id(u), "bind_mobile");
            return loginResp(u);
        });
        on("/user/forgetPwd.shtml", r -> {
            String ph = r.str("mobile");
            JsonObject u = byPhone(ph);
            if (u == null) throw fail("该手机号未注册");
            if (r.str("password").length() < 6) throw fail("密码长度不能少于6位");
            checkCode(ph, "forget", r.str("code"));
            st.pw.put(id(u), r.str("password"));
            return o("identity", session(id(u)));
        });
        for (String f : new String[]{"qq", "weibo", "wx", "kz"}) on("/home/login_from_" + f + ".shtml", r -> {
            String xid = "", nick = "";
            for (String k : ("qq".equals(f) ? "openid uid" : "weibo".equals(f) ? "uid id" : "wx".equals(f) ? "unionid openid" : "user_id uid token").split(" "))
                if (xid.isEmpty()) xid = r.str(k);
            for (String k : "screen_name nickname nick_name".split(" ")) if (nick.isEmpty()) nick = r.str(k);
            if (xid.isEmpty()) throw fail("登录失败,缺少账号信息");
            Integer uid = st.ext.get(f + ":" + xid);
            JsonObject u = uid == null ? null : st.users.get(uid);
            if (u == null) {
                u = newUser(nick.isEmpty() ? f + "用户" : nick, f);
                st.ext.put(f + ":" + xid, id(u));
                u.addProperty("sex", "1".equals(r.str("wx".equals(f) ? "sex" : "gender")) ? 1 : 0);
                if ("qq".equals(f)) u.addProperty("qq_id", xid);
            }
            return loginResp(u);
        });
        on("/user/logout.shtml", r -> {
            st.sessions.remove(r.str("identity"));
            return null;
        });
        on("/home/getProtocolHtml.shtml", r -> {
            JsonObject pages = seed.getAsJsonObject("pages");
            JsonArray p = pages.getAsJsonArray(pages.has(r.str("type")) ? r.str("type") : "1");
            return html(p.get(0).getAsString(), "<p>" + p.get(1).getAsString() + "</p>");
        });
        on("/img/", r -> {
            String p = r.x.getRequestURI().getPath().substring(5), ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
            String fmt = ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") ? ext : "png";
            byte[] f = st.files.get(p);
            return new Raw("image/" + (fmt.startsWith("j") ? "jpeg" : fmt), f != null ? f : blank(fmt), 200);
        });
    }
}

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

import javax.imageio.ImageIO;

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
        List<JsonObject> acct = new ArrayList<>();
        int nextUser = 30001, nextGuest = 900001, seq = 1;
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

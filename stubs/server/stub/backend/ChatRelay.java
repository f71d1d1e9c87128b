// Backend replacement: the chat relay behind the TIM stand-in (stubs/sdk/com/tencent). Sessions log in, join groups
// (group id = room id) and long-poll; a message sent to a group goes to the group's other members, and broadcast()
// pushes a group-system message from the backend (gift/guard/system notices); Backend.approve passes on each room
// message first. Polls wait up to 20 s without holding a server thread. A login ends the same user's sessions on other
// devices (the SDK's device id): their poll gets 6208, kicked off.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChatRelay {
    private static final int KICKED = 6208;
    private static final Object LOCK = new Object();
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, Set<Session>> groups = new HashMap<String, Set<Session>>();
    private static final Set<String> kicked = new HashSet<String>(); // kicked between two polls: the next poll hears it
    private static final Timer timer = new Timer("chat-relay", true);
    private static long lastId;

    private static class Session {
        final String id = UUID.randomUUID().toString();
        final String user;
        final String device;
        final List<JsonObject> queue = new ArrayList<JsonObject>();
        HttpExchange waiting;

        Session(String user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    public static void mount(HttpServer server) {
        server.createContext("/im/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                if ("/im/poll".equals(path)) {
                    poll(ex, param(ex.getRequestURI().getRawQuery(), "session"));
                    return;
                }
                JsonObject req = JsonParser.parseString(body(ex)).getAsJsonObject();
                if ("/im/send".equals(path)) {
                    Backend.approve(req); // outside LOCK: Backend pushes through broadcast() while it holds its own lock
                }
                JsonObject r;
                synchronized (LOCK) {
                    r = "/im/login".equals(path) ? login(req) : act(path, req);
                }
                reply(ex, r);
            }
        });
    }

    // Pushes a group-system message (json as its user data) to every member of groupId; null means every group.
    public static void broadcast(String groupId, String json) {
        JsonArray elems = new JsonArray();
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "GroupSystem");
        elem.addProperty("data", json);
        elems.add(elem);
        synchronized (LOCK) {
            for (Map.Entry<String, Set<Session>> g : groups.entrySet()) {
                if (groupId == null || groupId.equals(g.getKey())) {
                    relay(g.getKey(), "@TIM#SYSTEM", elems, null);
                }
            }
        }
    }

    // test hook: the users in a group
    public static List<String> members(String groupId) {
        List<String> users = new ArrayList<String>();
        synchronized (LOCK) {
            if (groups.containsKey(groupId)) {
                for (Session s : groups.get(groupId)) {
                    users.add(s.user);
                }
            }
        }
        return users;
    }

    private static JsonObject login(JsonObject req) {
        String user = req.has("identifier") ? req.get("identifier").getAsString() : "";
        if (user.isEmpty()) {
            user = "guest_" + (++lastId);
        }
        Session s = new Session(user, req.has("device") ? req.get("device").getAsString() : "");
        for (Session other : new ArrayList<Session>(sessions.values())) {
            if (other.user.equals(user) && !other.device.equals(s.device)) {
                end(other, KICKED, "kicked off by another device");
            }
        }
        sessions.put(s.id, s);
        JsonObject r = result(0, "");
        r.addProperty("session", s.id);
        r.addProperty("identifier", user);
        return r;
    }

    private static JsonObject act(String path, JsonObject req) {
        Session s = req.has("session") ? sessions.get(req.get("session").getAsString()) : null;
        if (s == null) {
            return result(6014, "not logged in");
        }
        if ("/im/logout".equals(path)) {
            end(s, 6014, "logged out");
            return result(0, "");
        }
        String group = req.get("group").getAsString();
        Set<Session> members = groups.get(group);
        if ("/im/join".equals(path)) {
            if (members == null) {
                members = new LinkedHashSet<Session>();
                groups.put(group, members);
            }
            return members.add(s) ? result(0, "") : result(10013, "already group member");
        }
        if (members == null || !members.contains(s)) {
            return result(10007, "not a group member");
        }
        if ("/im/quit".equals(path)) {
            members.remove(s);
            if (members.isEmpty()) {
                groups.remove(group);
            }
            return result(0, "");
        }
        if ("/im/send".equals(path)) {
            JsonObject r = result(0, "");
            r.addProperty("msgId", relay(group, s.user, req.getAsJsonArray("elems"), s));
            return r;
        }
        return result(404, "unknown request " + path);
    }

    private static void end(Session s, int code, String desc) {
        sessions.remove(s.id);
        for (Set<Session> members : groups.values()) {
            members.remove(s);
        }
        if (s.waiting != null) {
            reply(s.waiting, result(code, desc));
            s.waiting = null;
        } else if (code == KICKED) {
            kicked.add(s.id);
        }
    }

    private static String relay(String group, String sender, JsonArray elems, Session from) {
        String msgId = String.valueOf(++lastId);
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", msgId);
        msg.addProperty("group", group);
        msg.addProperty("sender", sender);
        msg.add("elems", elems);
        for (Session member : groups.get(group)) {
            if (member != from) {
                member.queue.add(msg);
                if (member.waiting != null) {
                    flush(member);
                }
            }
        }
        return msgId;
    }

    private static void poll(final HttpExchange ex, String id) {
        synchronized (LOCK) {
            final Session s = sessions.get(id);
            if (s == null) {
                reply(ex, kicked.remove(id) ? result(KICKED, "kicked off by another device") : result(6014, "not logged in"));
                return;
            }
            if (s.waiting != null) {
                reply(s.waiting, messages(new JsonArray()));
            }
            s.waiting = ex;
            if (!s.queue.isEmpty()) {
                flush(s);
                return;
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        if (s.waiting == ex) {
                            flush(s);
                        }
                    }
                }
            }, 20000);
        }
    }

    private static void flush(Session s) {
        JsonArray msgs = new JsonArray();
        for (JsonObject msg : s.queue) {
            msgs.add(msg);
        }
        s.queue.clear();
        reply(s.waiting, messages(msgs));
        s.waiting = null;
    }

    private static JsonObject messages(JsonArray msgs) {
        JsonObject r = result(0, "");
        r.add("msgs", msgs);
        return r;
    }

    private static JsonObject result(int code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("desc", desc);
        return r;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static void reply(HttpExchange ex, JsonObject r) {
        try {
            byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (IOException e) {
            // the client has gone away
        } finally {
            ex.close();
        }
    }
}

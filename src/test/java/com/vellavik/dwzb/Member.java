package com.vellavik.dwzb;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Another viewer (静静, 10003) in a room, on the backend and on the chat relay as the TIM SDK would be. */
class Member {
    final String identity, session, room;

    /**
     * Logs in on the backend first, for the identity that backend() appends. Then it logs in on
     * the relay for a session and joins the room's group. Any failing step throws from the
     * constructor, so the test fails before anything is entered.
     */
    Member(String room) {
        this.room = room;
        identity = JsonParser.parseString(http("/home/login.shtml", "login_name=13800000003&password=123456")).getAsJsonObject()
                .getAsJsonObject("result").get("identity").getAsString();
        // The relay bodies are single-quoted JSON with bare keys, and session and room are pasted
        // in unescaped, so neither may hold a quote.
        session = JsonParser.parseString(http("/im/login", "{identifier:'13800000003'}")).getAsJsonObject().get("session").getAsString();
        http("/im/join", "{session:'" + session + "',group:'" + room + "'}");
    }

    /** Another client's request to the backend: a POST of body, or a GET when it is null. */
    static String http(String path, String body) {
        try {
            // The dwzb.server system property must be set. Without it the URL is malformed and the
            // call throws.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dwzb.server") + path).openConnection();
            if (body != null) {
                // Turning on output makes HttpURLConnection send a POST; without a body it stays a
                // GET.
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(UTF_8));
            }
            // getInputStream throws on a status of 400 or more, so an error answer fails the test
            // as a RuntimeException.
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a room message the way the app builds it, a text element through the relay (status 0: the backend approves it). */
    void say(int type, String obj) {
        // roomID goes in unquoted, so room must be a number. obj is pasted in as raw JSON, so
        // "null" gives a message without its text.
        String data = "{\"messageType\":" + type + ",\"roomID\":" + room + ",\"userID\":\"10003\",\"userRank\":2,\"nickname\":\"静静\",\"status\":0,\"obj\":" + obj + "}";
        // JsonPrimitive quotes and escapes data, so the whole message travels as one JSON string
        // in the element's data.
        http("/im/send", "{session:'" + session + "',group:'" + room + "',elems:[{type:'Text',data:" + new JsonPrimitive(data) + "}]}");
    }

    /** A request to the backend as this member. */
    String backend(String path, String form) {
        // form must already be URL-encoded. The identity is appended last, as is.
        return http(path, form + "&identity=" + identity);
    }

    /** The messages that reached the member since last asked. */
    List<String> heard(Host host) throws Exception {
        // The poll runs on a pool thread, so host.idleUntil can keep the app running while it
        // waits, for at most 25 seconds.
        CompletableFuture<String> poll = CompletableFuture.supplyAsync(() -> http("/im/poll?session=" + session, null));
        if (!host.idleUntil(poll::isDone, 25000)) throw new AssertionError("no poll answer");
        List<String> l = new ArrayList<>();
        // Only each message's first element is read, which matches say(): it sends a single Text
        // element.
        for (JsonElement m : JsonParser.parseString(poll.get()).getAsJsonObject().getAsJsonArray("msgs"))
            l.add(m.getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject().get("data").getAsString());
        return l;
    }
}

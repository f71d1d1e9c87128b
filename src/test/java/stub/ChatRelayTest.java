package stub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stub.backend.ChatRelay;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRelayTest {
    private String base;
    private final List<TIMMessage> received = new ArrayList<TIMMessage>();
    private final List<String> results = new ArrayList<String>();

    @Test
    public void relaysBetweenMembers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ChatRelay.mount(server);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("dwzb.server", base);
        try {
            TIMUser alice = new TIMUser();
            alice.setIdentifier("alice");
            TIMManager.getInstance().login(0, alice, "", callback("login"));
            waitFor(1);
            TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
                @Override
                public boolean onNewMessages(List<TIMMessage> msgs) {
                    received.addAll(msgs);
                    return false;
                }
            });
            TIMGroupManager.getInstance().applyJoinGroup("100", "", callback("join"));
            TIMGroupManager.getInstance().applyJoinGroup("100", "", callback("join"));
            waitFor(3);
            assertEquals("[login ok, join ok, join 10013]", results.toString());

            String bob = request("/im/login", "{\"identifier\":\"bob\"}").get("session").getAsString();
            request("/im/join", "{\"session\":\"" + bob + "\",\"group\":\"100\"}");
            String sent = request("/im/send", "{\"session\":\"" + bob + "\",\"group\":\"100\",\"elems\":[{\"type\":\"Text\",\"data\":\"hi\"}]}")
                    .get("msgId").getAsString();
            ChatRelay.broadcast("100", "{\"messageType\":100}");
            while (received.size() < 2) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TIMMessage text = received.get(0);
            assertEquals(TIMElemType.Text, text.getElement(0).getType());
            assertEquals("hi", ((TIMTextElem) text.getElement(0)).getText());
            assertEquals("bob", text.getSender());
            assertEquals(sent, text.getMsgId());
            assertEquals("100", text.getConversation().getPeer());
            assertEquals("{\"messageType\":100}", new String(((TIMGroupSystemElem) received.get(1).getElement(0)).getUserData(), "UTF-8"));

            TIMMessage msg = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText("yo");
            msg.addElement(elem);
            TIMManager.getInstance().getConversation(TIMConversationType.Group, "100").sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMMessage sent) {
                }
            });
            JsonObject last = null;
            while (last == null || !"alice".equals(last.get("sender").getAsString())) {
                JsonArray msgs = request("/im/poll?session=" + bob, null).getAsJsonArray("msgs");
                last = msgs.size() > 0 ? msgs.get(msgs.size() - 1).getAsJsonObject() : null;
            }
            assertEquals("yo", last.getAsJsonArray("elems").get(0).getAsJsonObject().get("data").getAsString());
        } finally {
            server.stop(0);
        }
    }

    private TIMCallBack callback(final String name) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                results.add(name + " " + code);
            }

            @Override
            public void onSuccess() {
                results.add(name + " ok");
            }
        };
    }

    private void waitFor(int n) throws InterruptedException {
        while (results.size() < n) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JsonObject request(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = conn.getInputStream();
        String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(s).getAsJsonObject();
    }
}

// Replacement for the Tencent IM (TIM) SDK: logs in to the chat relay of the backend replacement
// (stub.backend.ChatRelay at System.getProperty("dwzb.server")), long-polls it on a background thread
// and hands what others sent to the registered listeners on the main thread. One instance is one device: when the same
// account logs in on another device, the relay ends this login and the user status listener hears onForceOffline.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TIMManager {
    static final int ERR_NETWORK = 6012;
    static final int ERR_KICKED = 6208;

    private static TIMManager instance;

    final Handler main = new Handler(Looper.getMainLooper());
    final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TIM-worker");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private TIMUserStatusListener userStatusListener;
    private final String device = UUID.randomUUID().toString();
    volatile String sessionId;
    volatile String identifier;

    private TIMManager() {
    }

    public static synchronized TIMManager getInstance() {
        if (instance == null) {
            instance = new TIMManager();
        }
        return instance;
    }

    /**
     * sdkAppId and userSig are ignored here, and only the identifier and device are sent, unlike
     * the Tencent SDK, which uses them to authenticate the login.
     */
    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = post("/im/login", new JSONObject().put("identifier", user.getIdentifier()).put("device", device));
                    if (r.getInt("code") == 0) {
                        sessionId = r.getString("session");
                        identifier = r.getString("identifier");
                        poll(sessionId);
                    }
                    done(cb, r);
                } catch (Exception e) {
                    fail(cb, ERR_NETWORK, String.valueOf(e));
                }
            }
        });
    }

    public void logout() {
        logout(null);
    }

    public void logout(final TIMCallBack cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = session();
                    sessionId = null;
                    done(cb, post("/im/logout", body));
                } catch (Exception e) {
                    fail(cb, ERR_NETWORK, String.valueOf(e));
                }
            }
        });
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The conversation type is ignored here, and every conversation is built from the peer alone,
     * unlike the Tencent SDK, where the type decides whether the peer is a user or a group.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    JSONObject session() throws JSONException {
        return new JSONObject().put("session", sessionId);
    }

    // Posts {session, group} to the relay on the worker thread; the result goes to cb on the main thread.
    void call(final String path, final String group, final TIMCallBack cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    done(cb, post(path, session().put("group", group)));
                } catch (Exception e) {
                    fail(cb, ERR_NETWORK, String.valueOf(e));
                }
            }
        });
    }

    private void done(final TIMCallBack cb, JSONObject r) throws JSONException {
        final int code = r.getInt("code");
        if (code != 0) {
            fail(cb, code, r.optString("desc"));
        } else if (cb != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    void fail(final TIMValueCallBack<?> cb, final int code, final String desc) {
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    private void poll(final String session) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (session.equals(sessionId)) {
                    try {
                        JSONObject r = request("GET", "/im/poll?session=" + URLEncoder.encode(session, "UTF-8"), null);
                        if (r.getInt("code") == ERR_KICKED && session.equals(sessionId)) {
                            sessionId = null;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    userStatusListener.onForceOffline();
                                }
                            });
                        }
                        if (r.getInt("code") != 0) {
                            return;
                        }
                        deliver(r.getJSONArray("msgs"));
                    } catch (Exception e) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "TIM-poll");
        t.setDaemon(true);
        t.start();
    }

    private void deliver(JSONArray msgs) throws JSONException {
        if (msgs.length() == 0) {
            return;
        }
        final List<TIMMessage> list = new ArrayList<TIMMessage>();
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject o = msgs.getJSONObject(i);
            TIMMessage msg = new TIMMessage();
            msg.msgId = o.getString("msgId");
            msg.conversation = new TIMConversation(o.getString("group"));
            JSONArray elems = o.getJSONArray("elems");
            for (int j = 0; j < elems.length(); j++) {
                JSONObject e = elems.getJSONObject(j);
                if (TIMElemType.GroupSystem.name().equals(e.getString("type"))) {
                    msg.addElement(new TIMGroupSystemElem(e.getString("data")));
                } else {
                    TIMTextElem text = new TIMTextElem();
                    text.setText(e.getString("data"));
                    msg.addElement(text);
                }
            }
            list.add(msg);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(list);
                }
            }
        });
    }

    JSONObject post(String path, JSONObject body) throws Exception {
        return request("POST", path, body);
    }

    private JSONObject request(String method, String path, JSONObject body) throws Exception {
        URL url = new URL(System.getProperty("dwzb.server", "http://127.0.0.1:8030") + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(40000);
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}

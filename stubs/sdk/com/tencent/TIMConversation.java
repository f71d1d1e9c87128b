// Replacement for the Tencent IM (TIM) SDK: a group conversation; messages go through the backend's chat relay.
package com.tencent;

import org.json.JSONArray;
import org.json.JSONObject;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager im = TIMManager.getInstance();
        im.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each element goes to the relay as its type name and data string; the
                    // library's own message encoding is not used.
                    JSONArray elems = new JSONArray();
                    for (TIMElem elem : msg.getElements()) {
                        elems.put(new JSONObject().put("type", elem.getType().name()).put("data", elem.getData()));
                    }
                    JSONObject r = im.post("/im/send", im.session().put("group", peer).put("elems", elems));
                    if (r.getInt("code") != 0) {
                        im.fail(cb, r.getInt("code"), r.optString("desc"));
                        return;
                    }
                    msg.msgId = r.getString("msgId");
                    msg.conversation = TIMConversation.this;
                    im.main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(msg);
                        }
                    });
                } catch (Exception e) {
                    im.fail(cb, TIMManager.ERR_NETWORK, String.valueOf(e));
                }
            }
        });
    }
}

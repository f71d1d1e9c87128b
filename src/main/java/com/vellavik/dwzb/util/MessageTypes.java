package com.vellavik.dwzb.util;

import org.json.JSONObject;

// IM group messages are MessageModel JSON; "messageType" selects the payload
public class MessageTypes {

    public static int getType(String json) {
        try {
            return new JSONObject(json).optInt("messageType");
        } catch (Exception e) {
            return 0;
        }
    }

    // the echo of a message this user sent: it was already shown when sent
    public static boolean shouldIgnore(String userId, String nickname, String json) {
        try {
            JSONObject o = new JSONObject(json);
            return userId != null && userId.equals(o.optString("userID"))
                    && nickname != null && nickname.equals(o.optString("nickname"));
        } catch (Exception e) {
            return true;
        }
    }
}

/*
 * Reads fields from a group-message JSON string and tolerates malformed input instead of throwing.
 */
package com.vellavik.dwzb.util;

import org.json.JSONObject;

// 群消息为 MessageModel 的 JSON，messageType 为消息类型
public class MessageTypes {

    public static int getType(String json) {
        try {
            // optInt falls back to 0 when the field is absent or not numeric, and invalid JSON
            // also yields 0.
            return new JSONObject(json).optInt("messageType");
        } catch (Exception e) {
            return 0;
        }
    }

    // 自己发出的消息，发送时已显示
    public static boolean shouldIgnore(String userId, String nickname, String json) {
        // Both userID and nickname must match; a matching id with a different nickname is still
        // shown.
        try {
            JSONObject o = new JSONObject(json);
            return userId != null && userId.equals(o.optString("userID"))
                    && nickname != null && nickname.equals(o.optString("nickname"));
        } catch (Exception e) {
            // Text that does not parse as JSON is treated as ignorable.
            return true;
        }
    }
}

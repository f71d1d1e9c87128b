// Replacement for the Tencent IM (TIM) SDK: joins and quits groups on the backend's chat relay.
package com.tencent;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        TIMManager.getInstance().call("/im/join", groupId, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        TIMManager.getInstance().call("/im/quit", groupId, cb);
    }
}

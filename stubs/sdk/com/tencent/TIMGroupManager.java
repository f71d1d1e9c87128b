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

    // A quit is answered at once, as a phone has the chat service's answer long before the app's backend answers the next
    // room's entry: a logout in the callback comes before the next room's login. The relay is told on the worker, in order.
    public void quitGroup(String groupId, final TIMCallBack cb) {
        TIMManager im = TIMManager.getInstance();
        if (im.sessionId == null) {
            im.fail(cb, 6014, "not logged in");
            return;
        }
        im.call("/im/quit", groupId, null);
        im.main.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }
}

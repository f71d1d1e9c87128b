// Replacement for the Tencent IM (TIM) SDK: account status notifications.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}

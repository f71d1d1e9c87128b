// Replacement for the Tencent IM (TIM) SDK: callback of login/logout/join/quit.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}

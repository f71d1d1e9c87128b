// Replacement for the Tencent IM (TIM) SDK: callback carrying a result.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}

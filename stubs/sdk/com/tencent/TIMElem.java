// Replacement for the Tencent IM (TIM) SDK: one element of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();

    abstract String getData();
}

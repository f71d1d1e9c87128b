// Replacement for the Tencent IM (TIM) SDK: the relay only knows group conversations.
package com.tencent;

public enum TIMConversationType {
    Group
}

// Replacement for the Tencent IM (TIM) SDK: receives the messages others sent.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}

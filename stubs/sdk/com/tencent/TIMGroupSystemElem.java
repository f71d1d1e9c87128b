// Replacement for the Tencent IM (TIM) SDK: group-system element pushed by the backend (ChatRelay.broadcast).
package com.tencent;

import java.nio.charset.StandardCharsets;

public class TIMGroupSystemElem extends TIMElem {
    private final String data;

    TIMGroupSystemElem(String data) {
        this.data = data;
    }

    public byte[] getUserData() {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }

    @Override
    String getData() {
        return data;
    }
}

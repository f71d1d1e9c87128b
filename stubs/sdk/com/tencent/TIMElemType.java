// Replacement for the Tencent IM (TIM) SDK: element kinds the relay carries.
package com.tencent;

public enum TIMElemType {
    Text, GroupSystem
}

// Replacement for the lzyzsd JsBridge library: the reply to a bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

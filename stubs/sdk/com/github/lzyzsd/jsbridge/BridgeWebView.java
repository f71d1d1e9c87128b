// Replacement for the lzyzsd JsBridge library: a WebView with named Java handlers.
// Page to Java: the page calls window.DwzbBridge.callHandler(name, data) (a test calls handleFromPage(name, data));
// the registered handler (or the default one) runs on the main thread; its reply goes to the page like a call.
// Java to page: callHandler(name, data, cb) records [name, data] in getSentToPage() and evaluates
// window.onBridgeMessage(name, data) in the page; what that returns is passed to cb.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final List<String[]> sentToPage = new ArrayList<String[]>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), "DwzbBridge");
    }

    public class PageSide {
        @JavascriptInterface
        public void callHandler(final String name, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleFromPage(name, data);
                }
            });
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void handleFromPage(final String name, String data) {
        BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String reply) {
                callHandler(name, reply, null);
            }
        });
    }

    public void callHandler(String name, String data, final CallBackFunction cb) {
        sentToPage.add(new String[]{name, data});
        evaluateJavascript("window.onBridgeMessage && window.onBridgeMessage(" + JSONObject.quote(name) + ","
                + JSONObject.quote(data) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (cb != null) {
                    cb.onCallBack(value);
                }
            }
        });
    }

    public List<String[]> getSentToPage() {
        return sentToPage;
    }
}

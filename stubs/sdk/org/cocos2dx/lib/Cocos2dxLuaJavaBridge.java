// Stand-in for the cocos2d-x Lua bridge: there is no Lua engine and nothing is drawn. A play request
// ("<type>|<animation>") is reported finished on the main thread, through the app's AnimationTool callback
// that the Lua script calls when an animation ends; other calls (screen direction) have nothing to do.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import com.common.util.AnimationTool;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        int bar = value.indexOf('|');
        if (bar > 0) {
            final String type = value.substring(0, bar);
            final String animation = value.substring(bar + 1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AnimationTool.playAnimationFinished(animation, type, 0);
                }
            });
        }
        return 0;
    }
}

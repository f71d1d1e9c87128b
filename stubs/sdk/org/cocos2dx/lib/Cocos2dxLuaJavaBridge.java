// Stand-in for the cocos2d-x Lua bridge: there is no Lua engine, so no Lua function runs and none answers.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return 0;
    }
}

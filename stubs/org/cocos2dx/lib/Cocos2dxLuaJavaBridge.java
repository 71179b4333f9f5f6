/*
 * Stand-in for the Cocos2d-x Lua bridge: the Lua game is not here. Everything that reaches the
 * game is printed and kept in {@link #received}, so a run or a test can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Each message as "name text", in the order it arrived. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return deliver(luaFunctionName + " " + value);
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value, int length) {
        return deliver("function#" + luaFunctionId + " " + value.substring(0, length));
    }

    /**
     * Releases nothing here; the engine frees the Lua reference.
     */
    public static int releaseLuaFunction(int luaFunctionId) {
        return 0;
    }

    private static int deliver(String message) {
        System.out.println(message);
        received.add(message);
        return 0;
    }
}

package newsdk.base;

import java.util.Map;

import newsdk.test.dispatcher.SDKDispatcherTest;

import org.json.JSONObject;

/**
 * Builds the JSON of a callback to the game; the work is SDKDispatcherTest.callBack's.
 */
public class SDKHelper {
    /**
     * The same as the other overload, with no prms.
     */
    public static JSONObject callBack(String ActionType, String errornu, String errordesc, Map<String, Object> map) {
        return SDKDispatcherTest.callBack(ActionType, errornu, errordesc, null, map);
    }

    /**
     * Both overloads build the JSON in SDKDispatcherTest.callBack.
     */
    public static JSONObject callBack(String ActionType, String errornu, String errordesc, JSONObject prms, Map<String, Object> map) {
        return SDKDispatcherTest.callBack(ActionType, errornu, errordesc, prms, map);
    }
}

/*
 * Holds the game's settings from platform/game_config.json in one shared map and hands them out as
 * strings. Values exist only after getProperties has loaded the file, as BTLog.init does; get and
 * isMapKey only read the map.
 */
package newsdk.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GameConfigObject {

    static GameConfigObject instance = null;
    protected HashMap<String, Object> proMap = new HashMap<String, Object>();

    private GameConfigObject() {
    }

    public static GameConfigObject getInstance() {
        if (instance == null) {
            instance = new GameConfigObject();
        }
        return instance;
    }

    public GameConfigObject getProperties(Activity gameactivity) {
        try {
            String JsonFile = "platform/game_config.json";
            String json = PlatformUtil.readFileWithString(JsonFile, gameactivity);
            JSONObject httpConf = new JSONObject(json);
            Iterator<String> iterator = httpConf.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys are merged into the existing map, so a reload overwrites matching keys and
                // keeps the others; on a read or parse error the map stays as it was.
                proMap.put(key, httpConf.opt(key));
            }
        } catch (Exception e) {
            BTLog.w("BTSDK_JAVA","load game_config.json error");
        }
        return this;
    }

    public boolean isMapKey(String mKey){
        return  proMap.containsKey(mKey);
    }

    public String get(String key)
    {    String var = "";
        if (isMapKey(key)){
            // Non-string values are turned into text, e.g. a JSON 0 becomes "0"; an absent key
            // gives "".
            return  proMap.get(key).toString();
        }
        return var;

    }

}

package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback that merges incoming values into the shared map, persists it as JSON and passes it on.
 */
final class AppsFlyerLib$1 implements s.c {
    private AppsFlyerLib appsFlyerLib;
    private Map data;
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.data = map;
        this.contextRef = weakReference;
    }

    // Merges the received attribution data, stores it and hands it on
    @Override
    public final void ˊ(Map<String, String> map) {
        // Incoming keys overwrite existing ones in the shared map before it is saved.
        for (String str : map.keySet()) {
            this.data.put(str, map.get(str));
        }
        save(this.data);
        AppsFlyerLib.access$5600(this.data);
    }

    // Stores the collected data and reports the failure to the listener
    @Override
    public final void ˎ(String str) {
        // With no listener registered nothing is stored or reported.
        if (AppsFlyerLib.ˏॱ != null) {
            save(this.data);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    // Saves the data as JSON under "deeplinkAttribution" while the context is alive
    private void save(Map<String, String> map) {
        // Saving is skipped once the weakly held context has been collected.
        if (this.contextRef.get() != null) {
            String json = new JSONObject(map).toString();
            AppsFlyerLib.access$3900((Context) this.contextRef.get(), "deeplinkAttribution", json);
        }
    }
}

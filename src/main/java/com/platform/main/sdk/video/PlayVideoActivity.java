package com.platform.main.sdk.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.platform.unitils.VideoPlayer;

import newsdk.base.BaseSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen of its own for a video (the logo sequence's): plays extra "prms" (path, mode) through
 * VideoPlayer, which tells BaseSdk when it ends; BaseSdk.endPlay then finishes PVA.
 */
public class PlayVideoActivity extends Activity {
    public static PlayVideoActivity PVA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the newest instance so BaseSdk.endPlay can finish it.
        PVA = this;
        setContentView(new FrameLayout(this));
        JSONObject prms = null;
        try {
            prms = new JSONObject(getIntent().getStringExtra("prms"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        VideoPlayer player = VideoPlayer.getInstance(this);
        player.setActivity(this);
        // prms stays null when the extra is missing or malformed, and it is passed on as it is.
        player.playVideo(prms, BaseSdk.instances);
    }
}

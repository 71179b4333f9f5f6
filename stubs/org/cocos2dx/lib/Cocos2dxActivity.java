/*
 * Stand-in for the Cocos2d-x engine's activity, which is not here. It shows the view that
 * onCreateView() gives and runs engine work, in order, on one engine thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * The engine queues this on its GLSurfaceView instead.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}

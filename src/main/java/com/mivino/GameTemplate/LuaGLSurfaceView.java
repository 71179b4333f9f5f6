/*
 * The GL surface view built in onCreateView, adding nothing to the cocos2d-x base view.
 */
package com.mivino.GameTemplate;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
    public LuaGLSurfaceView(Context context) {
        super(context);
    }

}

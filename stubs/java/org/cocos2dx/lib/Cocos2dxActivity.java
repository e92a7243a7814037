package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not rebuilt). It shows the view that
 * onCreateView() returns; there is no GL thread or renderer here.
 */
public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    /**
     * The activity, set in onCreate.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Runs the runnable at once, on the caller's thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}

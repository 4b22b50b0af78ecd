/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project).
 * It keeps the running activity for getContext() and runs runOnGLThread work on a game thread
 * of its own, as the engine's GL thread does; nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private static Handler sGLHandler;

    public static Context getContext() {
        return sContext;
    }

    /** The game thread's looper, so a run or a test can wait for the queued game calls. */
    public static android.os.Looper getGLLooper() {
        return sGLHandler == null ? null : sGLHandler.getLooper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        if (sGLHandler == null) {
            HandlerThread glThread = new HandlerThread("GLThread");
            glThread.start();
            sGLHandler = new Handler(glThread.getLooper());
        }
    }

    public void runOnGLThread(Runnable runnable) {
        // cocos2d-x queues this on its GL view; here a HandlerThread runs it.
        sGLHandler.post(runnable);
    }
}

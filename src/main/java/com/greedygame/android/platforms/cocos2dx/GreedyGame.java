/*
 * Connects a Cocos2d-x game to GreedyGameAgent through static methods that native game code calls.
 * setup stores the Activity and GL surface view. The init, show and remove calls use that Activity
 * to post their work to the UI thread. Campaign state and progress events from the agent are sent
 * back into native code through the native callbacks, queued onto the GL renderer thread when a
 * surface view is known. The class keeps all its state in static fields, so one game session
 * shares it.
 */
package com.greedygame.android.platforms.cocos2dx;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;

public class GreedyGame {

    private static final String TAG = "GGCocos";
    /**
     * Used only by runOnGLThread to send callbacks to the renderer thread; it stays null until
     * setup passes a non-null view.
     */
    private static GLSurfaceView sGLSurfaceView = null;
    /**
     * Every UI-thread call below dereferences this, so setup must run before init, showFloat,
     * showUII, removeFloat or removeAllFloat.
     */
    private static Activity mActivity;

    public static void LogE(String message) {
        Logger.e(TAG, message);
    }

    public static void LogE(String message, Exception exception) {
        Logger.e(TAG, message, exception);
    }

    public static void LogD(String message) {
        Logger.d(TAG, message);
    }

    /**
     * Returns the agent's path synchronously on the caller's thread, with no UI-thread hop, so the
     * native caller gets the value directly.
     */
    public static String getNativeUnitPath(String unitId) {
        LogD("CocosWrapper getActiveUnitPathById");
        return GreedyGameAgent.Native.getPath(unitId);
    }

    public static String getFloatUnitPath(String unitId) {
        LogD("CocosWrapper getActiveUnitById");
        return GreedyGameAgent.Float.getPath(unitId);
    }

    /**
     * The unit id is final so the anonymous Runnable can capture it; the agent's show call runs
     * later on the UI thread, after this method has returned.
     */
    public static void showFloat(final String unitId) {
        LogD("showFloat called with " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.show(mActivity, unitId);
            }
        });
    }

    public static void showUII(final String unitId) {
        LogD("CocosWrapper showEngagementWindow called from wrapper ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.showUII(unitId);
            }
        });
    }

    public static void removeFloat(final String unitId) {
        LogD("CocosWrapper removeFloatUnit");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.remove(unitId);
            }
        });
    }

    /**
     * Clears every float unit; like the other float calls it only posts the work, so the removal
     * may not have happened when this returns.
     */
    public static void removeAllFloat() {
        LogD("CocosWrapper removeFloatUnit");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.removeAll();
            }
        });
    }

    /**
     * Each agent event is logged, then handed to runOnGLThread, so the matching native callback
     * runs on the Cocos renderer thread rather than the thread the agent used.
     */
    private static CampaignStateListener mCampaignStateListener = new CampaignStateListener() {
        @Override
        public void onFound() {
            LogD("onFound called on Wrapper CampaignStateListener");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onFound();
                }
            });
        }

        @Override
        public void onUnavailable() {
            LogE("onUnavailable called on Wrapper CampaignStateListener");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onUnavailable();
                }
            });
        }

        @Override
        public void onAvailable() {
            LogD("onAvailable called on Wrapper CampaignStateListener");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onAvailable();
                }
            });
        }
    };

    private static CampaignProgressListener mCampaignProgressListener = new CampaignProgressListener() {
        @Override
        public void onProgress(final int progress) {
            LogD("onProgress called on Wrapper CampaignStateListener with progress : " + progress);
            // The progress value is captured as a final int, so the queued callback passes the
            // value seen at event time, for example 40 stays 40 even if later events arrive first.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onProgress(progress);
                }
            });
        }
    };

    // Callbacks go to the GL thread when a surface view is set, otherwise run on the caller's thread
    private static void runOnGLThread(Runnable runnable) {
        if(sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(runnable);
        } else {
            LogD("runOnGLThread sGLSurfaceView is null");
            runnable.run();
        }
    }


    /**
     * These native callbacks are reached only through the listeners above, each wrapped in
     * runOnGLThread.
     */
    public static native void onFound();

    public static native void onUnavailable();

    public static native void onAvailable();

    public static native void onProgress(int progress);

    /**
     * Stores both references for later static calls; calling it again replaces them for all later
     * callbacks and posts.
     */
    public static void setup(Activity activity, GLSurfaceView glSurfaceView) {
        LogD("CocosWrapper GreedyGame has started");
        sGLSurfaceView = glSurfaceView;
        mActivity = activity;
    }

    public static void init() {
        // Set synchronously before the agent is initialised, so the engine label is in place by
        // the time the posted init runs.
        SDKHelper.gameEngine = "cocos";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both listeners are registered before GreedyGameAgent.init in the same Runnable,
                // so events the agent raises during init already reach this wrapper.
                GreedyGameAgent.setCampaignProgressListener(mCampaignProgressListener);
                GreedyGameAgent.setCampaignStateListener(mCampaignStateListener);
                GreedyGameAgent.init(mActivity);
            }
        });
        // This logs when the work has been posted, not when the agent has finished initialising.
        LogD("CocosWrapper init completed");
    }

    /**
     * Unlike the show and remove calls, this calls the agent on the caller's thread with no
     * UI-thread posting.
     */
    public static void forcedExit() {
        LogD("CocosWrapper forcedExit inside wrapper called.");
        GreedyGameAgent.forcedExit();
    }
}

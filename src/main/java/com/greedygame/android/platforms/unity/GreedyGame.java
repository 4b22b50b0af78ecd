/*
 * Connects a Unity game to GreedyGameAgent through static methods called from Unity's Java side.
 * init takes the current Unity Activity and the name of a GameObject, then posts listener
 * registration and agent init to the UI thread. Float show, remove and UII calls are also posted
 * to the UI thread, while the path lookups and forcedExit run on the caller's thread. Campaign
 * events come back to Unity as UnitySendMessage calls to methods prefixed "GG_" on that
 * GameObject.
 */
package com.greedygame.android.platforms.unity;

import android.app.Activity;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.unity3d.player.UnityPlayer;

public class GreedyGame {

    private final static String TAG = "GGUnity";
    /**
     * The receiver name for every UnitySendMessage below; it is null until init sets it.
     */
    private static String gameObjectName;

    private static Activity mActivity;
    public static void LogE(String message, Exception exception ) {
        Logger.e(TAG, message, exception);
    }

    public static void LogE(String message) {
        Logger.e(TAG, message);
    }

    public static void LogD(String message) {
        Logger.d(TAG, message);
    }

    public static void LogI(String message) {
        Logger.i(TAG, message);
    }

    /**
     * Must be called before any other call here, because it sets mActivity, which the posted calls
     * dereference.
     */
    public static void init(String gameObject) {
        mActivity = UnityPlayer.currentActivity;
        SDKHelper.gameEngine = "unity";
        gameObjectName = gameObject;
        LogI("Agent version " + SDKHelper.getInstance().getSDKVersion());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listeners are set before GreedyGameAgent.init, so any state or progress
                // event raised during init is forwarded to Unity.
                GreedyGameAgent.setCampaignStateListener(mCampaignStateListener);
                GreedyGameAgent.setCampaignProgressListener(mCampaignProgressListener);
                GreedyGameAgent.init(mActivity);
            }
        });
        // This runs once the Runnable is posted, which can be before the agent has initialised.
        LogD("UnityWrapper initialize completed");
    }

    /**
     * The show runs later on the UI thread; the unitId is final so the Runnable can capture it.
     */
    public static void showFloat(final String unitId) {
        LogD("showFloatUnit for unit id : " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.show(mActivity, unitId);
            }
        });
    }

    public static void removeFloat(final String unitId) {
        LogD("removeFloatUnit called for id : " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.remove(unitId);
            }
        });
    }

    public static void removeAllFloat() {
        LogD("removeAllFloat called ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.removeAll();
            }
        });
    }

    public static void showUII(final String unitId) {
        LogD("GGUnityshowUii for unit id : " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.showUII(unitId);
            }
        });
    }

    /**
     * Returns synchronously with no thread change, so Unity receives the agent's path as the
     * return value.
     */
    public static String getNativeUnitPath(String unitId) {
        LogD("GGUnitygetActiveUnitPath for unit id : "+ unitId);
        return GreedyGameAgent.Native.getPath(unitId);
    }

    public static String getFloatUnitPath(String unitId) {
        LogD("GGUnitygetFloatUnitPath for unitId : "+ unitId);
        return GreedyGameAgent.Float.getPath(unitId);
    }

    public static void forcedExit() {
        LogD("GGUnity Forced Exit called.");
        GreedyGameAgent.forcedExit();
    }

    //-----------------------------------------------------------------------------------------------------------------------
    // CAMPAIGN LISTENERS
    //-----------------------------------------------------------------------------------------------------------------------

    private static CampaignStateListener mCampaignStateListener = new CampaignStateListener() {
        @Override
        public void onFound() {
            // No thread switch is made here; the message targets the GG_onFound method of the
            // named GameObject, with an empty string as its argument.
            LogD("onFound called on Wrapper CampaignStateListener");
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onFound", "");
        }

        @Override
        public void onAvailable() {
            LogD("onAvailable called on Wrapper CampaignStateListener");
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onAvailable", "");
        }

        @Override
        public void onUnavailable() {
            LogE("onUnAvailable called on Wrapper CampaignStateListener");
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onUnavailable", "");
        }
    };

    private static CampaignProgressListener mCampaignProgressListener = new CampaignProgressListener() {
        @Override
        public void onProgress(int progress) {
            LogD("onProgress called on Wrapper CampaignStateListener with " + progress);
            // UnitySendMessage passes only strings, so the progress int is converted first, for
            // example 75 becomes "75", and Unity has to parse it back.
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onProgress", Integer.toString(progress));
        }
    };
}

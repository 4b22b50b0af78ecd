/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer, which no registry serves: the
 * player handed to OnInitializedListener, with the members the app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * The real enum also has DEFAULT and CHROMELESS.
     */
    enum PlayerStyle { MINIMAL }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);
}

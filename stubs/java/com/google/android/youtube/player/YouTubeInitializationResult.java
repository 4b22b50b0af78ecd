/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no registry
 * serves: the reason handed to onInitializationFailure. The stand-in player never fails, so it
 * names no reason.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}

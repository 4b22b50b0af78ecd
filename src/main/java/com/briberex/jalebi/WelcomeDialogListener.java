package com.briberex.jalebi;

/**
 * Told when the welcome dialog closes, whether or not the reward was claimed.
 */
public interface WelcomeDialogListener {

    /**
     * Called on every close, claimed or not, so it must not assume a reward was given.
     */
    void rewardClaim();
}

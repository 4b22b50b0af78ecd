package com.prilefen.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The ad jobs as the game calls them, on the ad service stand-in; debug stats read from Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class AdMobMediationTest {

    /**
     * Runs both before and after, so load errors, show failures and logged lines set by one test
     * never reach the next.
     */
    @Before
    @After
    public void reset() {
        GameLibrary.reset();
        MobileAds.reset();
        FirebaseCrashlytics.reset();
    }

    @Test
    public void setUpLoadsEverySlotThroughTheReloadQueue() {
        Game.start(null);
        assertEquals(1, logged("ad_debug: phylum: sdk_init_done").size());
        // Time passes only on the main looper's clock. 2900 ms is just short of the first 3 s
        // queue step.
        idle(2900);
        // rewarded slot 0 loads at once; the other slots wait in their queue, 3 s each
        assertEquals(1, logged("rewarded_ad_0_load_callback: phylum: onAdLoaded_0").size());
        assertTrue(logged("interstitial_ad_0: phylum: loading").isEmpty());
        // Now at 3.2 s: past the first step, short of the second at 6 s.
        idle(300);
        for (String slot : new String[]{"rewarded_ad_1", "interstitial_ad_0", "native_ad_0"}) {
            assertEquals(slot, 1, logged(slot + "_load_callback: phylum: onAdLoaded_0").size());
        }
        assertTrue(logged("interstitial_ad_1: phylum: loading").isEmpty());
        // At 6.2 s the second queue step has run.
        idle(3000);
        assertEquals(1, logged("interstitial_ad_1_load_callback: phylum: onAdLoaded_0").size());
        assertEquals(1, logged("native_ad_1_load_callback: phylum: onAdLoaded_0").size());
        assertEquals(1, logged("rewarded_ad_handler: phylum: reload_ad class: rewarded_ad_1").size());
    }

    @Test
    public void bannerAtTheBottomShowsOnceLoadedAfterFailedLoadsAndHides() {
        // Every banner load fails until the code is cleared below.
        MobileAds.setLoadErrorCode(3);
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "showBanner", "0");
        idle(1000);
        AdView banner = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The banner is added as a direct child of the content view.
            if (content.getChildAt(i) instanceof AdView) banner = (AdView) content.getChildAt(i);
        }
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        // a failed banner load asks again at once
        MobileAds.setLoadErrorCode(0);
        idle(250);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Game.call(activity, "hideBanner");
        assertEquals(View.GONE, banner.getVisibility());
        // The same AdView is shown again; no second banner is added.
        Game.call(activity, "showBanner", "0");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialSlotsShowInTurnAndReloadOnDismissalOrFailedShow() {
        JalebiActivity activity = Game.start(null);
        // At 6.2 s both interstitial slots have loaded, at 3 s and 6 s.
        idle(6200);
        Game.call(activity, "showInterstitial", "2", "x");
        assertEquals(1, logged("interstitial_ad_0_show_callback: phylum: onAdShowed").size());
        // The dismissal is logged within the same call as the show, and it starts a reload.
        assertEquals(1, logged("interstitial_ad_0: phylum: loading class: onAdDismissed").size());
        // Lets slot 0's reload finish before the next show.
        idle(100);
        // slot 1 is next; it fails to show, so slot 0 is tried, fails too, and both reload
        MobileAds.setShowFails(true);
        Game.call(activity, "showInterstitial", "2", "x");
        assertEquals(1, logged("interstitial_ad_1: phylum: loading class: onAdFailedToShow").size());
        assertEquals(1, logged("interstitial_ad_0: phylum: on_play_request_otherAdFailed").size());
        assertEquals(1, logged("interstitial_ad_0: phylum: loading class: onAdFailedToShow").size());
    }

    @Test
    public void videoAdRewardsTheGameOrSaysNoneIsAvailable() {
        JalebiActivity activity = Game.start(null);
        // Drops the calls made during start, so calls() holds only this test's.
        GameLibrary.reset();
        // the first slot's load has not answered yet
        Game.call(activity, "showVideoAds", "1", "x");
        // The toast and the failure callback both arrive before the call returns.
        assertEquals("No videos available.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("onVideoAdsFailed()"), GameLibrary.calls());
        idle(100);
        // the loaded slot fails to show and no other slot is loaded yet
        MobileAds.setShowFails(true);
        Game.call(activity, "showVideoAds", "1", "x");
        idle(100);
        assertEquals(List.of("onVideoAdsFailed()", "onVideoAdsFailed()"), GameLibrary.calls());
        MobileAds.setShowFails(false);
        Game.call(activity, "showVideoAds", "1", "x");
        assertEquals(List.of("onVideoAdsFailed()", "onVideoAdsFailed()", "onVideoAdsSuccess()"), GameLibrary.calls());
        // The successful show is dismissed, and slot 0 reloads.
        assertEquals(1, logged("rewarded_ad_0: phylum: loading class: onAdDismissed").size());
    }

    @Test
    public void videoIsAvailableOnceARewardedSlotHasLoaded() {
        // Code 1 is never retried, so slot 0 stays unloaded.
        MobileAds.setLoadErrorCode(1);
        JalebiActivity activity = Game.start(null);
        idle(100);
        assertEquals(false, Game.call(activity, "isVideoAdsAvailable"));
        // slot 1 loads from the queue 3 s in
        MobileAds.setLoadErrorCode(0);
        idle(3000);
        assertEquals(true, Game.call(activity, "isVideoAdsAvailable"));
    }

    @Test
    public void nativeAdShowsItsTemplateAtThePlaceGivenAndHideRemovesAndReloads() {
        JalebiActivity activity = Game.start(null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // nothing loaded yet: nothing shows
        Game.call(activity, "showNativeAds", "3", "10", "20", "300", "250");
        assertEquals(views, content.getChildCount());
        idle(6200);
        Game.call(activity, "showNativeAds", "3", "10", "20", "300", "250");
        // The box is appended after the children that were there before the first show.
        FrameLayout box = (FrameLayout) content.getChildAt(views);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(List.of(300, 250, 10, 20), List.of(place.width, place.height, place.leftMargin, place.topMargin));
        NativeAdView ad = (NativeAdView) box.getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.primary)).getText().toString());
        assertNotNull(ad.findViewById(R.id.media_view));
        Game.call(activity, "hideNativeAds");
        assertEquals(views, content.getChildCount());
        // Hiding also reloads slot 0, logged as a dismissal.
        assertEquals(1, logged("native_ad_0: phylum: loading class: onAdDismissed").size());
        // With a first argument of 2 instead of 3, the template has no media view.
        Game.call(activity, "showNativeAds", "2", "10", "20", "300", "100");
        assertNull(content.getChildAt(views).findViewById(R.id.media_view));
    }

    @Test
    public void failedLoadIsRetriedTwiceWithTheDelayGrowingByRetry() {
        // Code 2 is among the retried codes.
        MobileAds.setLoadErrorCode(2);
        Game.start(null);
        // slot 0 fails at once and waits behind slot 1: loads at 0, 6 s and 9 s + 2 × 3 s
        idle(14900);
        // The third load is due at 9 + 6 = 15 s, just after 14.9 s.
        assertEquals(2, logged("rewarded_ad_0: phylum: loading").size());
        idle(60000);
        // Family counts the loads from 1 and genus the retries from 0. There is no fourth load
        // even after another minute.
        assertEquals(List.of(
                "rewarded_ad_0: phylum: loading class: on_create family: 1 genus: 0",
                "rewarded_ad_0: phylum: loading class: onAdFailedToLoad_1 family: 2 genus: 1",
                "rewarded_ad_0: phylum: loading class: onAdFailedToLoad_2 family: 3 genus: 2"),
                logged("rewarded_ad_0: phylum: loading"));
    }

    @Test
    public void loadErrorOutsideTheRetryCodesIsNotRetried() {
        // Code 1 is not retried: each slot is loaded exactly once, even after a minute.
        MobileAds.setLoadErrorCode(1);
        Game.start(null);
        idle(60000);
        assertEquals(1, logged("rewarded_ad_0: phylum: loading").size());
        assertEquals(1, logged("interstitial_ad_0: phylum: loading").size());
        // The failure callback carries the error code after "class:".
        assertEquals(1, logged("native_ad_1_load_callback: phylum: onAdFailedToLoad_0 class: 1").size());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Game.idle();
    }

    /**
     * A prefix match, so "…: loading" also counts lines that go on with a class.
     */
    private static List<String> logged(String start) {
        return FirebaseCrashlytics.getLoggedLines().stream().filter(l -> l.startsWith(start)).collect(Collectors.toList());
    }
}

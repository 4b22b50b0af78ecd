package com.evtaria.pgadtech.adview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.briberex.jalebi.Game;
import com.evtaria.ads.AdClickHandler;
import com.evtaria.display.AdListenerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the PG interstitial screen as its SDK does, with the host's listener set, and prints what
 * it shows, what its 10-second check did and what closing it told the listener (README). System
 * properties: -DcurrentAd=HTML the ad, -Drendered=true the ad drew visible pixels,
 * -DfallbackAd=HTML the ad shown in place of a blank one, -Dpress=close|back what is pressed after
 * the check.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialStart {

    @Test
    public void start() throws InterruptedException {
        AdListenerHolder.listener = () -> System.out.println("listener: onDismissAdScreen()");
        AdClickHandler.fallbackAd = System.getProperty("fallbackAd");
        AdClickHandler.hasFallbackAd = AdClickHandler.fallbackAd != null;
        InterstitialActivity screen = open(System.getProperty("currentAd"), Boolean.getBoolean("rendered"));
        System.out.println("screen: InterstitialActivity" + (screen.isFinishing() ? " (closed)" : ""));
        if (screen.isFinishing()) {
            return;
        }
        printViews(screen.interstitial, "  ");
        waitForCheck(screen);
        System.out.println("== after 10 s");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened != null) {
            System.out.println("opened: " + opened.getAction() + " " + opened.getDataString());
        }
        System.out.println("web view shows: " + shadowOf(screen.interstitial.webView).getLastLoadData().data);
        System.out.println("closed: " + screen.isFinishing());
        String press = System.getProperty("press", "");
        if (!screen.isFinishing() && !press.isEmpty()) {
            System.out.println("== " + press);
            if (press.equals("back")) {
                screen.onBackPressed();
            } else {
                screen.interstitial.getChildAt(1).performClick();
            }
            System.out.println("closed: " + screen.isFinishing());
        }
    }

    /** Opens the screen with an intent whose extra "currentAd" holds the ad's HTML (none: no extras). */
    static InterstitialActivity open(String html, boolean rendered) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class);
        if (html != null) {
            intent.putExtra("currentAd", html);
        }
        InterstitialActivity screen = (InterstitialActivity) Game.open(intent);
        if (screen.interstitial != null) {
            // Robolectric's WebView takes no size and draws nothing: it gets the size the screen
            // gives it (its frame is left to the browser engine), and an ad that rendered gets
            // the opaque pixels it would draw
            WebView web = screen.interstitial.webView;
            ReflectionHelpers.setField(web, "mRight", screen.interstitial.getWidth());
            ReflectionHelpers.setField(web, "mBottom", screen.interstitial.getHeight());
            if (rendered) {
                web.setDrawingCacheBackgroundColor(Color.WHITE);
            }
        }
        return screen;
    }

    /** Lets the screen's 10 seconds pass (real time, its timer's) until its check has run. */
    static void waitForCheck(InterstitialActivity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!screen.interstitial.webView.isDrawingCacheEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printViews(View view, String indent) {
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + " at " + view.getLeft() + "," + view.getTop();
        if (view instanceof WebView) {
            line += ", showing " + shadowOf((WebView) view).getLastLoadData().data;
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            line += ", image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

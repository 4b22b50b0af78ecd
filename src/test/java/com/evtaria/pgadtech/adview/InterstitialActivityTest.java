package com.evtaria.pgadtech.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evtaria.display.AdListenerHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    private static final String AD = "<html><body><a href=\"https://ads.example/offer?id=7\">Play Word Quest</a></body></html>";
    private static final String BLANK = "<html><body></body></html>";

    private final List<String> dismissed = new ArrayList<>();

    @Before
    public void setUp() {
        AdListenerHolder.listener = () -> dismissed.add("onDismissAdScreen");
    }

    @After
    public void tearDown() {
        AdListenerHolder.listener = null;
    }

    @Test
    public void showsTheAdFullScreenWithTheCloseImageAtTopRight() {
        InterstitialActivity screen = InterstitialStart.open(AD, false);

        assertSame(screen.interstitial, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(AD, shadowOf(screen.interstitial.webView).getLastLoadData().data);
        ImageButton close = (ImageButton) screen.interstitial.getChildAt(1);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) close.getLayoutParams()).gravity);

        // started without the ad: the screen closes
        assertTrue(InterstitialStart.open(null, false).isFinishing());
    }

    @Test
    public void closeAndBackTellTheListenerAndCloseTheScreen() {
        InterstitialActivity closed = InterstitialStart.open(AD, false);
        closed.interstitial.getChildAt(1).performClick();
        assertTrue(closed.isFinishing());
        InterstitialActivity backed = InterstitialStart.open(AD, false);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals("[onDismissAdScreen, onDismissAdScreen]", dismissed.toString());

        // no listener set: the screen still closes
        AdListenerHolder.listener = null;
        InterstitialActivity alone = InterstitialStart.open(AD, false);
        alone.onBackPressed();
        assertTrue(alone.isFinishing());
    }

    @Test
    public void afterTenSecondsARenderedAdOpensItsLinkAndABlankOneCloses() throws InterruptedException {
        // closed before its check: the closed screen opens nothing and tells only of its close
        InterstitialActivity closed = InterstitialStart.open(AD, true);
        closed.interstitial.getChildAt(1).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);
        InterstitialActivity ad = InterstitialStart.open(AD, true);
        InterstitialActivity blank = InterstitialStart.open(BLANK, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        InterstitialStart.waitForCheck(ad);
        InterstitialStart.waitForCheck(blank);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/offer?id=7", opened.getDataString());
        assertFalse(ad.isFinishing());
        // the check leaves the web view a usable drawing cache
        assertFalse(ad.interstitial.webView.getDrawingCache().isRecycled());
        assertTrue(blank.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[onDismissAdScreen]", dismissed.toString());
    }
}

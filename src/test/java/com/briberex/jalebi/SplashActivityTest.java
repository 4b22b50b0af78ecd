package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.briberex.jalebi.preference.JalebiPreference;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standins.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestRule process = Game.newProcess();

    /**
     * Each backend request gets this player list as its answer.
     */
    private final GameBackend backend = GameBackend.start().use("{\"players\": [{\"id\": \"friend-7\"}]}");

    @Test
    public void signingInWithGoogleRegistersAndKeepsThePlayer() {
        // The fields are id, name, email and image URL, matching the register query below.
        System.setProperty("signin.google", "g-1,Asha Rao,asha@jalebi.example,https://img.example/asha.png");
        JalebiActivity game = Game.start(null);
        Game.call(game, "requestForDailyChallenge");
        Activity splash = Game.open(shadowOf(game).getNextStartedActivity());
        assertEquals("Sign in to play the daily challenge", ((TextView) splash.findViewById(R.id.text_title)).getText());

        signInWithGoogle(splash);

        // The values are URL-encoded, for example "@" as %40 and a space as %20.
        assertEquals("[POST /register?id=g-1&email=asha%40jalebi.example&name=Asha%20Rao"
                + "&image=https%3A%2F%2Fimg.example%2Fasha.png]", backend.requests().toString());
        assertTrue(splash.isFinishing());
        assertEquals("g-1", JalebiPreference.getInstance().getUserId());
        assertEquals("Asha Rao", game.getProfileName());
        assertEquals("https://img.example/asha.png", game.getProfileImage());
    }

    @Test
    public void aRefusedReferralKeepsThePlayerOutUntilSkipped() {
        // The trailing comma leaves the image empty.
        System.setProperty("signin.google", "g-2,Ravi,ravi@jalebi.example,");
        // A link with a referral id and type sends validatereferral instead of register.
        JalebiActivity game = Game.start(new Intent().setData(Uri.parse("https://jalebi.example/invite?id=stranger&type=2")));
        Game.call(game, "initialize");
        Activity splash = Game.open(shadowOf(game).getNextStartedActivity());

        signInWithGoogle(splash);

        String request = backend.requests().get(0);
        // The key value is not asserted, so only the start and end are checked.
        assertTrue(request, request.startsWith("POST /validatereferral?id=g-2&email=ravi%40jalebi.example&key="));
        assertTrue(request, request.endsWith("&name=Ravi&referralId=stranger&type=2"));
        assertEquals("Referral not found", ShadowToast.getTextOfLatestToast());
        // A refused referral keeps the screen open and stores no user id.
        assertFalse(splash.isFinishing());
        assertNull(JalebiPreference.getInstance().getUserId());

        splash.findViewById(R.id.button_skip).performClick();
        Game.call(game, "initialize");
        // After a skip, initialize opens no sign-in screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void thePopUpsOfferWhatTheCallerSetAndNoEarlierOptions() {
        System.setProperty("signin.facebook", "fb-9,Meera");
        JalebiActivity game = Game.start(null);
        Activity inGame = popUp(game, "showloginPopUpForInGame", "3");
        assertEquals(View.VISIBLE, inGame.findViewById(R.id.button_google).getVisibility());
        assertEquals(View.GONE, popUp(game, "requestForDailyChallenge").findViewById(R.id.button_remind).getVisibility());
        inGame.findViewById(R.id.button_remind).performClick();
        Game.call(game, "getStatusOfRemindmeSignIn");
        Game.call(game, "getStatusOfRemindmeSignIn");
        List<String> calls = GameLibrary.calls();
        // The first query after the tap reports false and the second reports true.
        assertEquals("[isRemindmeSignin(false), isRemindmeSignin(true)]", calls.subList(calls.size() - 2, calls.size()).toString());

        Activity invite = popUp(game, "showloginPopUp", "1");
        assertEquals("to invite your friend", ((TextView) invite.findViewById(R.id.text_description)).getText());
        assertEquals(View.GONE, invite.findViewById(R.id.button_google).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.button_remind).getVisibility());
        // A later pop-up shows its own options again, not the ones hidden earlier.
        assertEquals(View.VISIBLE, popUp(game, "requestForDailyChallenge").findViewById(R.id.button_google).getVisibility());
        assertEquals("to access all features", ((TextView) popUp(game, "showloginPopUpForInGame", "1")
                .findViewById(R.id.text_description)).getText());
        invite.findViewById(R.id.button_facebook).performClick();
        Game.settle();
        assertTrue(backend.requests().get(0), backend.requests().get(0).startsWith("POST /register?id=fb-9&name=Meera&image="));
        assertEquals("fb-9", JalebiPreference.getInstance().getUserId());
    }

    /** The sign-in screen the game's call opens. */
    private static Activity popUp(JalebiActivity game, String call, String... args) {
        Game.call(game, call, args);
        return Game.open(shadowOf(game).getNextStartedActivity());
    }

    private static void signInWithGoogle(Activity splash) {
        splash.findViewById(R.id.button_google).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        Activity account = Game.open(chooser);
        // The account screen's result is handed back as the system would hand it back.
        shadowOf(splash).receiveResult(chooser, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // This waits for the backend request and its handling to finish.
        Game.settle();
    }
}
